/*
 * Opens the auth-code login screen for one account. A caller builds the launch intent with
 * getIntent, the activity reads the same extras back through bindExtra, and onCreate hands them to
 * the login fragment declared in its layout. The extra keys are private, so callers go through
 * getIntent to supply them.
 */
package com.norrerix.smartbike.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.AccountFlags
import com.norrerix.smartbike.fragment.AuthCodeLoginFragment
import com.norrerix.smartbike.utils.bindExtra
import org.jetbrains.anko.intentFor

class AuthCodeLoginActivity : BaseActivity() {

    companion object {
        private const val EXTRA_PHONE = "EXTRA_PHONE"
        private const val EXTRA_COUNTRY_CODE = "EXTRA_COUNTRY_CODE"
        private const val EXTRA_EMAIL = "EXTRA_EMAIL"
        private const val EXTRA_ACCOUNT_FLAG = "EXTRA_ACCOUNT_FLAG"

        /**
         * Phone, country code and mail may each be null, but the account flags are required, and
         * that extra is read back as non-null.
         */
        fun getIntent(context: Context, phone: String?, countryCode: String?, mail: String?, accountFlags: AccountFlags): Intent {
            return context.intentFor<AuthCodeLoginActivity>(
                    EXTRA_PHONE to phone,
                    EXTRA_COUNTRY_CODE to countryCode,
                    EXTRA_EMAIL to mail,
                    EXTRA_ACCOUNT_FLAG to accountFlags
            )
        }

    }

    private val phone: String? by bindExtra(EXTRA_PHONE)
    private val countryCode: String? by bindExtra(EXTRA_COUNTRY_CODE)
    private val mail: String? by bindExtra(EXTRA_EMAIL)
    private val accountFlags: AccountFlags by bindExtra(EXTRA_ACCOUNT_FLAG)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_code_login)

        // The fragment is looked up by id, not created here. It has to be declared in
        // activity_auth_code_login as fragment_auth_code_login, or the cast fails.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_auth_code_login)
                as AuthCodeLoginFragment
        fragment.setAccount(phone, countryCode, mail, accountFlags)
    }

}

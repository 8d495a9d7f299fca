/*
 * Hosts the password login fragment from its layout and feeds it the account details read from the
 * launching intent. getIntent writes the same extra keys, so use it to start this activity.
 */
package com.norrerix.smartbike.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.AccountFlags
import com.norrerix.smartbike.fragment.PasswordLoginFragment
import com.norrerix.smartbike.utils.bindExtra
import org.jetbrains.anko.intentFor

class PasswordLoginActivity : BaseActivity() {


    /**
     * Each extra is read through bindExtra under its key; phone, country code and mail are
     * nullable, so any of them may be absent.
     */
    private val phone: String? by bindExtra(EXTRA_PHONE)
    private val countryCode: String? by bindExtra(EXTRA_COUNTRY_CODE)
    private val mail: String? by bindExtra(EXTRA_EMAIL)
    /**
     * Non-null, so the launching intent must carry an AccountFlags under this key, as getIntent
     * does.
     */
    private val accountFlags : AccountFlags by bindExtra(EXTRA_ACCOUNT_FLAG)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_login)
        // The fragment exists only after setContentView inflates the layout; the cast fails if
        // that id holds another fragment type.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_password_login) as PasswordLoginFragment
        fragment.setAccount(phone, countryCode, mail, accountFlags)
    }

    companion object {

        private const val EXTRA_PHONE = "EXTRA_PHONE"

        private const val EXTRA_COUNTRY_CODE = "EXTRA_COUNTRY_CODE"

        private const val EXTRA_EMAIL = "EXTRA_EMAIL"

        private const val EXTRA_ACCOUNT_FLAG = "EXTRA_ACCOUNT_FLAG"

        /**
         * Puts all four values as extras under the keys that the delegated properties above read
         * back.
         */
        fun getIntent(context: Context, phone: String?, countryCode: String?, mail: String?, accountFlags: AccountFlags): Intent
                = context.intentFor<PasswordLoginActivity>(
                EXTRA_PHONE to phone,
                EXTRA_COUNTRY_CODE to countryCode,
                EXTRA_EMAIL to mail,
                EXTRA_ACCOUNT_FLAG to accountFlags)
    }
}

/*
 * A password-setting screen that can't be left with the back button and always goes on to the main
 * screen when it finishes. Callers build the launch Intent with getIntent, which packs phone,
 * country code, email and account flags as extras. In onCreate the fragment declared in the layout
 * receives the phone, country code and email. Any finish, whether from the fragment or elsewhere,
 * also starts MainActivity.
 */
package com.norrerix.smartbike.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.AccountFlags
import com.norrerix.smartbike.fragment.SetPasswordFragment
import com.norrerix.smartbike.utils.bindExtra

import org.jetbrains.anko.intentFor

class SetPasswordActivity : BaseActivity() {

    companion object {

        private const val EXTRA_PHONE = "EXTRA_PHONE"
        private const val EXTRA_COUNTRY_CODE = "EXTRA_COUNTRY_CODE"
        private const val EXTRA_EMAIL = "EXTRA_EMAIL"
        private const val EXTRA_ACCOUNT_FLAG = "EXTRA_ACCOUNT_FLAG"

        /**
         * Phone, country code and email may each be null; accountFlags is required.
         */
        fun getIntent(context: Context, phone: String?, countryCode: String?, mail: String?, accountFlags: AccountFlags): Intent {
            return context.intentFor<SetPasswordActivity>(EXTRA_PHONE to phone,
                    EXTRA_COUNTRY_CODE to countryCode, EXTRA_EMAIL to mail, EXTRA_ACCOUNT_FLAG to accountFlags)
        }

    }

    private val phone by bindExtra<String?>(EXTRA_PHONE)
    private val countryCode by bindExtra<String?>(EXTRA_COUNTRY_CODE)
    private val mail by bindExtra<String?>(EXTRA_EMAIL)
    private val accountFlags by bindExtra<AccountFlags>(EXTRA_ACCOUNT_FLAG)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_password)
        val fragment=supportFragmentManager.findFragmentById(R.id.fragment_set_password) as SetPasswordFragment
        fragment.setAccount(phone,countryCode,mail)
    }

    override fun onBackPressed() {
        //禁止返回
    }

    /**
     * Starts MainActivity after finishing, so every exit from this screen leads there.
     */
    override fun finish() {
        super.finish()
        MainActivity.start(this, true)
    }
}

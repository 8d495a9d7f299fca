/*
 * Runs a password login screen for an account known by email or by phone plus country code, and
 * offers forgot-password and code-login routes when the account allows them. The host must call
 * setAccount after the view exists; it picks a PhoneInnerPresenter or EmailInnerPresenter that
 * forwards each user action to the shared PasswordLoginPresenter. The presenter answers through
 * the View callbacks here, which dismiss the loading dialog and then navigate or toast. Both code
 * routes first fetch the last send time and request a new code only after 60 seconds.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.norrerix.smartbike.R
import com.norrerix.smartbike.activity.AuthCodeLoginActivity
import com.norrerix.smartbike.activity.ForgetPasswordActivity
import com.norrerix.smartbike.activity.MainActivity
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.bean.AccountFlags
import com.norrerix.smartbike.mvp.contract.PasswordLoginContract
import com.norrerix.smartbike.mvp.presenter.PasswordLoginPresenter

class PasswordLoginFragment : BaseFragment(), PasswordLoginContract.View, TextWatcher {

    private val presenter = PasswordLoginPresenter(this)

    private var phone: String? = null
    private var countryCode: String? = null
    private var mail: String? = null
    private var accountFlags: AccountFlags? = null
    /**
     * Stays null until setAccount finds an email or a phone with country code, so until then every
     * button action does nothing.
     */
    private var innerPresenter: InnerPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_password_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<TextView>(R.id.text_forget_password).setOnClickListener {
            getAuthCodeSendTime()
        }
        this.view!!.findViewById<TextView>(R.id.text_auth_login).setOnClickListener {
            getLoginAuthCodeSendTime()
        }
        this.view!!.findViewById<Button>(R.id.btn_login).setOnClickListener {
            login()
        }
        this.view!!.findViewById<ImageView>(R.id.image_back).setOnClickListener {
            activity?.onBackPressed()
        }
        // Sets the initial enabled state before the watcher is attached, since the watcher reacts
        // only to later edits.
        updateBtnLoginEnable()
        this.view!!.findViewById<EditText>(R.id.edit_password).addTextChangedListener(this)
        lifecycle.addObserver(presenter)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        updateBtnLoginEnable()
    }

    /**
     * Five characters leaves the button disabled and the sixth enables it.
     */
    private fun updateBtnLoginEnable() {
        val buttonLogin = view!!.findViewById<Button>(R.id.btn_login)
        val editPassword = view!!.findViewById<EditText>(R.id.edit_password)
        val length = editPassword.text.length
        buttonLogin.isEnabled = length >= 6
    }

    /**
     * Must run after onViewCreated because it looks views up through view!!. Email wins when both
     * email and phone are given, and with neither, innerPresenter keeps its previous value. Both
     * code links show only when authCodeFlag is set.
     */
    fun setAccount(phone: String?, countryCode: String?, mail: String?, accountFlags: AccountFlags) {
        this.phone = phone
        this.countryCode = countryCode
        this.mail = mail
        this.accountFlags = accountFlags
        if (mail != null) {
            this.innerPresenter = EmailInnerPresenter(mail)
        } else if (phone != null && countryCode != null) {
            this.innerPresenter = PhoneInnerPresenter(phone, countryCode)
        }
        view!!.findViewById<TextView>(R.id.text_forget_password).visibility = if (accountFlags.authCodeFlag) {
            View.VISIBLE
        } else {
            View.GONE
        }
        view!!.findViewById<TextView>(R.id.text_auth_login).visibility = if (accountFlags.authCodeFlag) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private val sendAuthCountDown = 60L

    private fun getAuthCodeSendTime() {
        innerPresenter?.getAuthCodeSendTime()
    }

    /**
     * sendTime is subtracted from elapsedRealtime, so it must come from that clock. Sent at 10000
     * ms and now 69900 ms gives past 59 after integer division, 60 - 59 = 1, so the user goes
     * straight to the reset screen with the earlier code; at 70000 ms past is 60 and a new code is
     * sent first.
     */
    override fun onGetAuthCodeSendTime(sendTime: Long) {
        val now = SystemClock.elapsedRealtime()
        val past = (now - sendTime) / 1000
        if (sendAuthCountDown - past > 0) {
            toForgetPasswordActivity()
        } else {
            sendAuthCode()
        }
    }

    private fun sendAuthCode() {
        innerPresenter?.sendAuthCode()
    }

    override fun onSendAuthCodeSuccess() {
        getLoadingDialogHelper()?.dismiss()
        toForgetPasswordActivity()
    }

    private fun getLoginAuthCodeSendTime() {
        innerPresenter?.getLoginAuthCodeSendTime()
    }

    /**
     * Applies the same 60-second rule as onGetAuthCodeSendTime, but leads to the code login
     * screen.
     */
    override fun onGetLoginAuthCodeSendTime(sendTime: Long) {
        val now = SystemClock.elapsedRealtime()
        val past = (now - sendTime) / 1000
        if (sendAuthCountDown - past > 0) {
            toAuthCodeLoginActivity()
        } else {
            sendLoginAuthCode()
        }
    }

    private fun sendLoginAuthCode() {
        innerPresenter?.sendLoginAuthCode()
    }

    override fun onSendLoginAuthCodeSuccess() {
        getLoadingDialogHelper()?.dismiss()
        toAuthCodeLoginActivity()
    }

    /**
     * Does nothing before setAccount has stored accountFlags, or when the fragment is detached.
     */
    private fun toAuthCodeLoginActivity() {
        val context = context ?: return
        val accountFlags = accountFlags ?: return
        startActivity(AuthCodeLoginActivity.getIntent(context, phone, countryCode, mail, accountFlags))
    }

    private fun toForgetPasswordActivity() {
        val context = context ?: return
        startActivity(ForgetPasswordActivity.getIntent(context, phone, countryCode, mail))
    }

    /**
     * The inner presenter shows the loading dialog first, and onLoginSucceed or showErrMsg
     * dismisses it.
     */
    private fun login() {
        val password = view!!.findViewById<EditText>(R.id.edit_password).text.toString()
        innerPresenter?.login(password)
    }

    override fun onLoginSucceed() {
        val context = context ?: return
        getLoadingDialogHelper()?.dismiss()
        MainActivity.start(context, true)
    }

    /**
     * Also closes the loading dialog left by a failed send or login, and skips the toast when the
     * fragment is detached.
     */
    override fun showErrMsg(message: String) {
        getLoadingDialogHelper()?.dismiss()
        val activity = activity
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends and login show the loading dialog, while send-time queries do not.
     */
    private inner class PhoneInnerPresenter(val phone: String, val countryCode: String) : InnerPresenter {

        override fun getAuthCodeSendTime() {
            presenter.getPhoneAuthCodeSendTime(phone, countryCode)
        }

        override fun sendAuthCode() {
            getLoadingDialogHelper()?.show(false)
            presenter.sendPhoneAuthCode(phone, countryCode)
        }

        override fun getLoginAuthCodeSendTime() {
            presenter.getPhoneLoginAuthCodeSendTime(phone, countryCode)
        }

        override fun sendLoginAuthCode() {
            getLoadingDialogHelper()?.show(false)
            presenter.sendPhoneLoginAuthCode(phone, countryCode)
        }

        override fun login(password: String) {
            getLoadingDialogHelper()?.show(false)
            presenter.phonePasswordLogin(phone, countryCode, password)
        }
    }

    private inner class EmailInnerPresenter(val mail: String) : InnerPresenter {

        override fun getAuthCodeSendTime() {
            presenter.getEmailAuthCodeSendTime(mail)
        }

        override fun sendAuthCode() {
            getLoadingDialogHelper()?.show(false)
            presenter.sendEmailAuthCode(mail)
        }

        override fun getLoginAuthCodeSendTime() {
            presenter.getEmailLoginAuthCodeSendTime(mail)
        }

        override fun sendLoginAuthCode() {
            getLoadingDialogHelper()?.show(false)
            presenter.sendEmailLoginAuthCode(mail)
        }

        override fun login(password: String) {
            getLoadingDialogHelper()?.show(false)
            presenter.emailPasswordLogin(mail, password)
        }
    }

    /**
     * Keeps the fragment's click handlers the same whichever account type setAccount chose.
     */
    private interface InnerPresenter {

        fun getAuthCodeSendTime()

        fun sendAuthCode()

        fun getLoginAuthCodeSendTime()

        fun sendLoginAuthCode()

        fun login(authCode: String)
    }
}

/*
 * Runs a one-time-code login for either an email or a phone account, then opens the home screen or
 * the set-password screen. setAccount picks an adapter for the account type, and that adapter
 * routes the request for the last send time, a resend and the login to the matching
 * AuthCodeLoginPresenter call. The presenter answers through the AuthCodeLoginContract.View
 * callbacks here, which run the 60-second resend countdown, dismiss the loading dialog and
 * navigate. setAccount writes into text_send_message straight away, so it must be called after the
 * view is created.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.norrerix.smartbike.R
import com.norrerix.smartbike.activity.MainActivity
import com.norrerix.smartbike.activity.SetPasswordActivity
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.bean.AccountFlags
import com.norrerix.smartbike.custom.SeparatedEditText
import com.norrerix.smartbike.mvp.contract.AuthCodeLoginContract
import com.norrerix.smartbike.mvp.presenter.AuthCodeLoginPresenter
import kotlinx.android.synthetic.main.fragment_auth_code_login.*

/**
 * 验证码登录
 */
class AuthCodeLoginFragment : BaseFragment(), AuthCodeLoginContract.View, SeparatedEditText.TextChangedListener {

    // Receives every request either adapter makes and is registered as a lifecycle observer once
    // the view exists.
    private val presenter = AuthCodeLoginPresenter(this)

    // 登录ID
    private var phone: String? = null
    private var countryCode: String? = null
    private var mail: String? = null
    // Only psdFlag is read, after a successful login, to choose the next screen.
    private var accountFlags: AccountFlags? = null

    // 之类用于发送验证码和登录的接口实现
    private var innerPresenter: InnerPresenter? = null

    // 上次发送验证码后的倒计时
    private val sendAuthCountDown: Long = 60

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_auth_code_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resend is enabled only while no countdown is running, because onCountDown sets this
        // button's enabled state.
        text_send_again.setOnClickListener {
            sendAuthCode()
        }

        edit_serial_number.setTextChangedListener(this)

        btn_login.setOnClickListener {
            login()
        }

        // 关闭页面
        image_back.setOnClickListener {
            activity?.onBackPressed()
        }

        lifecycle.addObserver(presenter)
    }

    // 实现SeparatedEditText接口-验证码填写完毕
    override fun textCompleted(text: CharSequence?) {
        btn_login.isEnabled = true
    }

    // 实现SeparatedEditText接口-验证码正则填写中
    override fun textChanged(text: CharSequence?) {
        btn_login.isEnabled = false
    }

    /**
     * 设置要登录的账号
     *
     * @param   mail    和(phone&countryCode)二选一
     * @param   phone   手机号码
     * @param   countryCode 国家代码
     *
     * 若mail不为空就用mail，否则才用(phone&countryCode)
     */
    fun setAccount(phone: String?, countryCode: String?, mail: String?, accountFlags: AccountFlags) {
        this.phone = phone
        this.countryCode = countryCode
        this.mail = mail
        this.accountFlags = accountFlags

        // innerPresenter是一个类似于适配器的存在，负责将手机、邮箱接口使用用一套方法统一管理
        if (mail != null) {
            // Mail takes precedence, so a phone number passed together with a mail is stored but
            // never used for requests.
            innerPresenter = EmailInnerPresenter(mail)
        } else if (phone != null && countryCode != null) {
            innerPresenter = PhoneInnerPresenter(phone, countryCode)
        }
        // If mail is null and phone or countryCode is missing, innerPresenter keeps its previous
        // value (null on the first call), and resend, time lookup and login then do nothing.
        innerPresenter?.updateSendMessage()

        getAuthCodeSendTime()
    }

    // 获取上次的验证码发送时刻
    private fun getAuthCodeSendTime() {
        innerPresenter?.getAuthCodeSendTime()
    }

    // 实现AuthCodeLoginContract.View接口-获取到上次的发送时刻
    override fun onGetAuthCodeSendTime(sendTime: Long) {
        val now = SystemClock.elapsedRealtime()
        // sendTime must be in elapsedRealtime milliseconds. For a send 25,999 ms ago, integer
        // division gives 25, so the countdown is 60 - 25 = 35 seconds.
        val past = (now - sendTime) / 1000
        val countdown = sendAuthCountDown - past
        // At 60 seconds or more past, no countdown starts and the resend button keeps its current
        // state.
        if (countdown > 0) { // 上一次发送尚未超时
            // 开始倒计时
            presenter.startCountdown(countdown)
        }
    }

    // 发送验证码
    private fun sendAuthCode() {
        innerPresenter?.sendAuthCode()
    }

    // 实现AuthCodeLoginContract.View接口-发送验证码成功
    override fun onSendAuthCodeSuccess() {
        loadingDialogHelper?.dismiss()
        // After a fresh send, the full 60 seconds applies.
        presenter.startCountdown(sendAuthCountDown)
    }

    // 实现AuthCodeLoginContract.View接口-倒计时回调
    override fun onCountDown(time: Long) {
        // A positive time shows the remaining seconds and locks resend. Zero or less clears the
        // label and unlocks it.
        text_countdown.text = if (time > 0) getString(R.string.time_with_second_unit, time) else null
        text_send_again.isEnabled = time <= 0
    }

    // 登录
    private fun login() {
        // The button calling this is enabled only after textCompleted, so the code has been fully
        // entered.
        val authCode = edit_serial_number.text.toString()
        innerPresenter?.login(authCode)
    }

    // 实现AuthCodeLoginContract.View接口-登录成功
    override fun onLoginSucceed() {
        val context = context ?: return

        loadingDialogHelper?.dismiss()

        val accountFlags = this.accountFlags
        // Missing flags count as having a password, so the user goes to the home screen.
        val hasPassword = accountFlags?.psdFlag ?: true

        if (hasPassword) { // 有密码，跳转到主页
            MainActivity.start(context, true)
        } else { // 无密码，跳轉到設置密碼頁面
            toSetPasswordActivity()
        }
    }

    // 跳轉到設置密碼頁面
    private fun toSetPasswordActivity() {
        val context = context ?: return
        val accountFlags = this.accountFlags ?: return

        startActivity(SetPasswordActivity.getIntent(
                context,
                phone,
                countryCode,
                mail,
                accountFlags
        ))
    }

    // 实现AuthCodeLoginContract.View接口-显示错误信息
    override fun showErrMsg(message: String) {
        loadingDialogHelper?.dismiss()

        val activity = activity ?: return

        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    // Shows the target as country code plus number, and passes both to the phone variants of the
    // presenter calls.
    private inner class PhoneInnerPresenter(val phone: String, val countryCode: String) : InnerPresenter {
        override fun updateSendMessage() {
            text_send_message.text = getString(R.string.send_auth_code_to, getString(R.string.phone_with_country_code, countryCode, phone))
        }

        override fun getAuthCodeSendTime() {
            presenter.getPhoneAuthCodeSendTime(phone, countryCode)
        }

        override fun sendAuthCode() {
            // The loading dialog stays up until onSendAuthCodeSuccess or showErrMsg dismisses it.
            loadingDialogHelper?.show(false)
            presenter.sendPhoneAuthCode(phone, countryCode)
        }

        override fun login(authCode: String) {
            // Shows a loading dialog that onLoginSucceed or showErrMsg dismisses.
            loadingDialogHelper?.show(false)
            presenter.phoneAuthCodeLogin(phone, countryCode, authCode)
        }
    }

    // Uses the mail address alone as the target and for the presenter calls.
    private inner class EmailInnerPresenter(val mail: String) : InnerPresenter {
        override fun updateSendMessage() {
            text_send_message.text = getString(R.string.send_auth_code_to, mail)

        }

        override fun getAuthCodeSendTime() {
            presenter.getEmailAuthCodeSendTime(mail)

        }

        override fun sendAuthCode() {
            loadingDialogHelper?.show(false)
            presenter.sendEmailAuthCode(mail)
        }

        override fun login(authCode: String) {
            loadingDialogHelper?.show(false)
            presenter.emailAuthCodeLogin(mail, authCode)
        }
    }

    // Gives the fragment one set of calls regardless of whether the account is a phone or an
    // email.
    private interface InnerPresenter {
        fun updateSendMessage()
        fun getAuthCodeSendTime()
        fun sendAuthCode()
        fun login(authCode: String)
    }
}

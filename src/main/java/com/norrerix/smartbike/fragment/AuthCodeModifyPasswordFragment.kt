/*
 * Runs the one-time-code step of a password reset for an email or a phone account, then hands the
 * entered code to a listener. setAccount picks an adapter and queues the screen setup on a
 * LifecycleEventDispatcher instead of touching the views directly. When it runs, the setup clears
 * the code field, shows the target and asks for the last send time. If the previous send is older
 * than 60 seconds, a new code is sent automatically; otherwise the remaining countdown runs. The
 * code itself is not checked here: "next step" only forwards it through
 * toModifyPasswordViewListener.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.norrerix.smartbike.R
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.custom.SeparatedEditText
import com.norrerix.smartbike.mvp.contract.AuthCodeModifyPasswordContract
import com.norrerix.smartbike.mvp.presenter.AuthCodeModifyPasswordPresenter
import com.norrerix.smartbike.utils.LifecycleEventDispatcher
import kotlinx.android.synthetic.main.fragment_auth_code_modify_password.*

/**
 * 重置密码-验证码界面
 */
class AuthCodeModifyPasswordFragment : BaseFragment(), AuthCodeModifyPasswordContract.View, SeparatedEditText.TextChangedListener {
    private val presenter = AuthCodeModifyPasswordPresenter(this)

    // 登录ID
    private var phone: String? = null
    private var countryCode: String? = null
    private var mail: String? = null

    // 之类用于发送验证码的接口实现
    private var innerPresenter: InnerPresenter? = null

    // 上次发送验证码后的倒计时
    private val sendAuthCountDown: Long = 60

    // Holds setup work queued by setAccount and is registered as a lifecycle observer alongside
    // the presenter.
    private val eventDispatcher = LifecycleEventDispatcher()
    // Key under which the setup runnable is queued. Each setAccount call passes the same key.
    private val onSetAccountEvent = 1

    // 跳转到密码修改界面的监听
    var toModifyPasswordViewListener: (phone: String?, countryCode: String?, mail: String?, authCode: String) -> Unit =
            { phone: String?, countryCode: String?, mail: String?, authCode: String -> }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_auth_code_modify_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        text_send_again.setOnClickListener {
            sendAuthCode()
        }

        edit_serial_number.setTextChangedListener(this)

        btn_next_step.setOnClickListener {
            toModifyPasswordActivity()
        }

        lifecycle.addObserver(presenter)
        lifecycle.addObserver(eventDispatcher)
    }

    // 实现SeparatedEditText接口-验证码填写完毕
    override fun textCompleted(text: CharSequence?) {
        btn_next_step.isEnabled = true
    }

    // 实现SeparatedEditText接口-验证码填写中
    override fun textChanged(text: CharSequence?) {
        btn_next_step.isEnabled = false
    }

    // 进入修改密码界面
    private fun toModifyPasswordActivity() {
        val textAuthCode = edit_serial_number.text.toString()
        // Passes the code unverified, along with whichever account fields setAccount stored,
        // including null ones.
        toModifyPasswordViewListener(phone, countryCode, mail, textAuthCode)
    }

    /**
     * 设置要登录的账号
     *
     * 若mail不为空就用mail，否则才用(phone&countryCode)
     */
    fun setAccount(phone: String?, countryCode: String?, mail: String?) {
        this.phone = phone
        this.countryCode = countryCode
        this.mail = mail

        // Mail takes precedence over phone. With neither a usable mail nor a complete phone, the
        // previous adapter (or null) stays in place.
        if (mail != null) {
            innerPresenter = EmailInnerPresenter(mail)
        } else if (phone != null && countryCode != null) {
            innerPresenter = PhoneInnerPresenter(phone, countryCode)
        }

        // Queued instead of run at once, because onSetAccount writes to views that may not exist
        // yet when this is called.
        eventDispatcher.putEvent(onSetAccountEvent, onSetAccountRunnable)
    }

    private val onSetAccountRunnable = Runnable {
        onSetAccount()
    }

    private fun onSetAccount() {
        // Clears any code left over from an account set earlier.
        edit_serial_number.text = null

        innerPresenter?.updateSendMessage()
        getAuthCodeSendTime()
    }

    // 获取上次的验证码发送时刻
    private fun getAuthCodeSendTime() {
        innerPresenter?.getAuthCodeSendTime()
    }

    // 实现AuthCodeModifyPasswordContract.View接口-获取到上次的发送时刻
    override fun onGetAuthCodeSendTime(sendTime: Long) {
        val now = SystemClock.elapsedRealtime()
        val past = (now - sendTime) / 1000
        val countdown = sendAuthCountDown - past
        // For example, a send 40 s ago leaves 20 s of countdown, while one 60 s or more ago gives
        // zero or less and triggers a new send.
        if (countdown > 0) { // 上一次发送尚未超时
            // 开始倒计时
            presenter.startCountdown(countdown)
        } else {
            // Unlike the login screen, an expired or absent earlier send triggers a new code
            // automatically.
            sendAuthCode()
        }
    }

    // 发送验证码
    private fun sendAuthCode() {
        innerPresenter?.sendAuthCode()
    }

    // 实现AuthCodeModifyPasswordContract.View接口-发送验证码成功
    override fun onSendAuthCodeSuccess() {
        loadingDialogHelper?.dismiss()
        presenter.startCountdown(sendAuthCountDown)
    }

    // 实现AuthCodeModifyPasswordContract.View接口-倒计时回调
    override fun onCountDown(time: Long) {
        // A positive time shows the remaining seconds and locks resend. Zero or less clears the
        // label and unlocks it.
        text_countdown.text = if (time > 0) getString(R.string.time_with_second_unit, time) else null
        text_send_again.isEnabled = time <= 0
    }

    // 实现AuthCodeModifyPasswordContract.View接口-显示错误信息
    override fun showErrMsg(message: String) {
        loadingDialogHelper?.dismiss()

        val activity = activity ?: return

        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    // Phone adapter: it needs both the number and the country code for every presenter call.
    private inner class PhoneInnerPresenter(val phone: String, val countryCode: String) : InnerPresenter {
        override fun updateSendMessage() {
            text_send_message.text = getString(R.string.send_auth_code_to, getString(R.string.phone_with_country_code, countryCode, phone))
        }

        override fun getAuthCodeSendTime() {
            presenter.getPhoneAuthCodeSendTime(phone, countryCode)
        }

        override fun sendAuthCode() {
            loadingDialogHelper?.show(false)
            presenter.sendPhoneAuthCode(phone, countryCode)
        }
    }

    private inner class EmailInnerPresenter(val mail: String) : InnerPresenter {
        override fun updateSendMessage() {
            text_send_message.text = getString(R.string.send_auth_code_to, mail)
        }

        override fun getAuthCodeSendTime() {
            presenter.getEmailAuthCodeSendTime(mail)

        }

        override fun sendAuthCode() {
            // The loading dialog is dismissed by onSendAuthCodeSuccess or showErrMsg.
            loadingDialogHelper?.show(false)
            presenter.sendEmailAuthCode(mail)
        }
    }

    // Has no login method, because this screen only sends codes and forwards the entered one.
    private interface InnerPresenter {
        fun updateSendMessage()
        fun getAuthCodeSendTime()
        fun sendAuthCode()
    }
}

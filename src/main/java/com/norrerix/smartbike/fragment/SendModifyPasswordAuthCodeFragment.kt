/*
 * Lets the user pick whether a password-reset code goes to their phone or their email, then hands
 * that choice to the next screen through `toModifyPasswordViewListener`. On view creation it asks
 * the presenter for the account's phone, country code and email, and shows only the entries that
 * are present. A tap stores a phone or email `InnerPresenter` in `innerPresenter` and asks for the
 * time a code was last sent. The answer decides between moving on at once and sending a fresh code
 * first. The presenter's callbacks (`onGetAuthCodeSendTime`, `onSendAuthCodeSuccess`,
 * `showErrMsg`) read `innerPresenter`, so it must be set before each request.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.norrerix.smartbike.R
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.mvp.contract.SendModifyPasswordAuthCodeContract
import com.norrerix.smartbike.mvp.presenter.SendModifyPasswordAuthCodePresenter
import com.norrerix.smartbike.utils.LoadingDialogHelper

class SendModifyPasswordAuthCodeFragment : BaseFragment(),
    SendModifyPasswordAuthCodeContract.View {
    private val presenter = SendModifyPasswordAuthCodePresenter(this)
    private var phone: String? = null
    private var countryCode: String? = null
    private var mail: String? = null
    /**
     * Wait time in seconds before a new code may be sent to the same address.
     */
    private val sendAuthCountDown = 60L // 发送验证码倒计时
    /**
     * Called with only the chosen channel filled in, the other values null.
     */
    var toModifyPasswordViewListener: (phone: String?, countryCode: String?, mail: String?) -> Unit = { _, _, _ -> }
    /**
     * Forwards the addresses exactly as the presenter delivered them, empty or null values
     * included.
     */
    var onGetAddressListener: (phone: String?, countryCode: String?, mail: String?) -> Unit = { _, _, _ -> }

    /**
     * Stays null when that address is missing, so a tap on its button does nothing.
     */
    private var phoneInnerPresenter:InnerPresenter ?= null
    private var emailInnerPresenter:InnerPresenter ?= null
    /**
     * The channel chosen by the last tap, which the presenter callbacks act on.
     */
    private var innerPresenter:InnerPresenter ?= null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_send_modify_password_auth_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_send_to_phone).setOnClickListener {
            onSendToPhoneClick()
        }

        view.findViewById<Button>(R.id.btn_send_to_email).setOnClickListener {
            onSendToEmailClick()
        }

        // Adds the presenter as a lifecycle observer before the first request is made through it.
        lifecycle.addObserver(presenter)
        getSendAddress()
    }

    private fun getSendAddress() {
        loadingDialogHelper?.show(false)
        presenter.getSendAddress()
    }

    override fun onGetSendAddressSuccess(phone: String?, countryCode: String?, mail: String?) {
        loadingDialogHelper?.dismiss()
        this.phone = phone
        this.countryCode = countryCode
        this.mail = mail

        // The email row is shown only for a non-empty address.
        if (mail != null && mail.isNotEmpty()){
            emailInnerPresenter = EmailInnerPresenter(mail)
            requireView().findViewById<TextView>(R.id.text_email).text = mail
            requireView().findViewById<LinearLayout>(R.id.ll_email).visibility = View.VISIBLE
        }

        // The phone row needs both parts non-empty and renders them as "+<countryCode> <phone>".
        if (phone != null && countryCode != null && phone.isNotEmpty() && countryCode.isNotEmpty()){
            phoneInnerPresenter = PhoneInnerPresenter(phone, countryCode)
            requireView().findViewById<TextView>(R.id.text_phone).text = "+${countryCode} ${phone}"
            requireView().findViewById<LinearLayout>(R.id.ll_phone).visibility = View.VISIBLE
        }

        // 当邮箱和手机都有时 设置分割线
        requireView().findViewById<View>(R.id.view_divider).visibility =
                if (emailInnerPresenter != null && phoneInnerPresenter != null) View.VISIBLE else View.GONE

        onGetAddressListener(phone, countryCode, mail)
    }

    private fun onSendToPhoneClick(){
        // Set before the request so the callback that follows uses the phone channel.
        innerPresenter = phoneInnerPresenter
        getAuthCodeSendTime()
    }

    private fun onSendToEmailClick(){
        innerPresenter = emailInnerPresenter
        getAuthCodeSendTime()
    }

    private fun getAuthCodeSendTime(){
        innerPresenter?.getAuthCodeSendTime()
    }

    override fun onGetAuthCodeSendTime(sendTime: Long) {
        // `sendTime` must come from the `elapsedRealtime` clock. For a send 20 s ago the result is
        // 60 - 20 = 40 > 0, so no new code is sent. Integer division makes 59.9 s count as 59,
        // leaving 1. At exactly 60 s the result is 0 and a new code is sent.
        val countDown = sendAuthCountDown -
                (SystemClock.elapsedRealtime() - sendTime)/1000
        if (countDown > 0){
            toModifyPasswordView()
        } else{
            sendAuthCode()
        }
    }

    private fun sendAuthCode(){
        innerPresenter?.sendAuthCode()
    }

    override fun onSendAuthCodeSuccess() {
        // Closes the dialog shown by the inner presenter's `sendAuthCode`.
        loadingDialogHelper?.dismiss()
        toModifyPasswordView()
    }

    private fun toModifyPasswordView(){
        innerPresenter?.toModifyPasswordView()
    }

    override fun showErrMsg(message: String) {
        // Each request's failure comes here, so the dialog is closed before the toast.
        loadingDialogHelper?.dismiss()
        // The toast is shown only while the fragment is attached to an activity.
        activity?.apply {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Binds one address to the three steps, so the fragment's flow is the same for phone and
     * email.
     */
    private interface InnerPresenter{
        fun getAuthCodeSendTime()
        fun sendAuthCode()
        fun toModifyPasswordView()
    }

    private inner class PhoneInnerPresenter(val phone:String, val countryCode:String)
        :InnerPresenter{
        override fun getAuthCodeSendTime() {
            presenter.getPhoneAuthCodeSendTime(phone, countryCode)
        }

        override fun sendAuthCode() {
            loadingDialogHelper?.show(false)
            presenter.sendPhoneAuthCode(phone, countryCode)
        }

        override fun toModifyPasswordView() {
            toModifyPasswordViewListener(phone, countryCode, null)
        }
    }

    private inner class EmailInnerPresenter(val mail:String)
        :InnerPresenter{
        override fun getAuthCodeSendTime() {
            presenter.getEmailAuthCodeSendTime(mail)
        }

        override fun sendAuthCode() {
            loadingDialogHelper?.show(false)
            presenter.sendEmailAuthCode(mail)
        }

        override fun toModifyPasswordView() {
            toModifyPasswordViewListener(null, null, mail)
        }
    }
}

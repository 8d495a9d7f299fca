/*
 * MVP contract for logging in with a one-time code sent by SMS or email. Each phone request
 * carries a country code with the number, while each email request carries just the address. The
 * view receives the last send time, send success, countdown ticks and login success. No failure
 * callback is declared here.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView

interface AuthCodeLoginContract {
    interface View : BaseView<Presenter> {
        fun onGetAuthCodeSendTime(sendTime: Long)
        fun onSendAuthCodeSuccess()
        fun onCountDown(time: Long)
        fun onLoginSucceed()
    }

    interface Presenter : BasePresenter<View> {
        fun getPhoneAuthCodeSendTime(phone: String, countryCode: String)
        fun getEmailAuthCodeSendTime(mail: String)
        fun sendPhoneAuthCode(phone: String, countryCode: String)
        fun sendEmailAuthCode(mail: String)
        fun startCountdown(time: Long)
        fun phoneAuthCodeLogin(phone: String, countryCode: String, auth: String)
        fun emailAuthCodeLogin(mail: String, auth: String)
    }
}

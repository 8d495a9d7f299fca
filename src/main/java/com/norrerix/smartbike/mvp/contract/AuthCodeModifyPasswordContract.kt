package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView

/**
 * The same as [AuthCodeLoginContract] without login: the code is handed on to the modify
 * password screen instead.
 */
interface AuthCodeModifyPasswordContract {
    interface View : BaseView<Presenter> {
        fun onGetAuthCodeSendTime(sendTime: Long)
        fun onSendAuthCodeSuccess()
        fun onCountDown(time: Long)
    }

    interface Presenter : BasePresenter<View> {
        fun getPhoneAuthCodeSendTime(phone: String, countryCode: String)
        fun getEmailAuthCodeSendTime(mail: String)
        fun sendPhoneAuthCode(phone: String, countryCode: String)
        fun sendEmailAuthCode(mail: String)
        fun startCountdown(time: Long)
    }
}

/*
 * Pairs a login view with a presenter that logs in by password and sends auth codes. Each
 * presenter call comes in two forms, one for a phone number with a country code and one for an
 * email address. Presenter calls return nothing, and each outcome arrives later through a matching
 * view callback.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView

interface PasswordLoginContract {
    interface View : BaseView<Presenter> {
        fun onSendLoginAuthCodeSuccess()

        fun onLoginSucceed()

        /**
         * Login-code and general-code send times arrive through separate callbacks.
         */
        fun onGetLoginAuthCodeSendTime(sendTime: Long)

        fun onGetAuthCodeSendTime(sendTime: Long)

        fun onSendAuthCodeSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun phonePasswordLogin(phone: String, countryCode: String, password: String)

        fun emailPasswordLogin(mail: String, password: String)

        fun sendPhoneLoginAuthCode(phone: String, countryCode: String)

        fun sendEmailLoginAuthCode(mail: String)

        fun getPhoneLoginAuthCodeSendTime(phone: String, countryCode: String)

        fun getEmailLoginAuthCodeSendTime(mail: String)

        fun sendPhoneAuthCode(phone: String, countryCode: String)

        fun sendEmailAuthCode(mail: String)

        fun getPhoneAuthCodeSendTime(phone: String, countryCode: String)

        fun getEmailAuthCodeSendTime(mail: String)
    }
}

/*
 * MVP contract for sending a modify-password code to the signed-in user. The presenter reports the
 * user's stored addresses through onGetSendAddressSuccess. With them, the view can ask for the
 * send time or request a code by phone or mail, and each result arrives at its matching View
 * callback.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView

interface SendModifyPasswordAuthCodeContract {
    interface View : BaseView<Presenter> {
        /**
         * Each argument is null when the user has no such address stored.
         */
        fun onGetSendAddressSuccess(phone: String?, countryCode: String?, mail: String?)
        fun onGetAuthCodeSendTime(sendTime: Long)
        fun onSendAuthCodeSuccess()
    }

    interface Presenter : BasePresenter<View> {
        /**
         * The signed-in user's phone, country code and mail are reported through
         * View.onGetSendAddressSuccess.
         */
        fun getSendAddress()
        fun getPhoneAuthCodeSendTime(phone: String, countryCode: String)
        fun getEmailAuthCodeSendTime(mail: String)
        fun sendPhoneAuthCode(phone: String, countryCode: String)
        fun sendEmailAuthCode(mail: String)
    }
}

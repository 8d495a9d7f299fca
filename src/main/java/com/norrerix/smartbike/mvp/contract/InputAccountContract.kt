/*
 * MVP contract for account entry. The presenter loads attributes and country codes, and can query
 * the last code send time, send a code and fetch AccountFlags. Each of those three requests comes
 * in a phone form with a country code and an email form. Only the send time, the flags and send
 * success come back through the view.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.AccountFlags

interface InputAccountContract {
    interface View : BaseView<Presenter> {
        fun onGetAuthCodeSendTime(sendTime: Long)
        fun onGetAccountFlagsSuccess(accountFlags: AccountFlags)
        fun onSendAuthCodeSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun getAttributes()
        fun getCountryCodeInfo()
        fun getPhoneAuthCodeSendTime(phone: String, countryCode: String)
        fun getEmailAuthCodeSendTime(mail: String)
        fun sendPhoneAuthCode(phone: String, countryCode: String)
        fun sendEmailAuthCode(mail: String)
        fun getPhoneAccountFlags(phone: String, countryCode: String)
        fun getEmailAccountFlags(mail: String)

    }
}

/*
 * Sets the security password on the server. Once the request completes, it clears the stored
 * auth-code send times for the phone and/or email that were used.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil

import io.reactivex.Observable

/**
 * 系统类型：com.norrerix.smartbike
 * 功能描述：安全密码操作类
 */
object PasswordModel {

    fun setPassword(phone: String?, countryCode: String?, mail: String?, password: String?, authCode: String?): Observable<Unit> {
        return RxUtil.requestNetwork(RetrofitClient.client.setPassword(Glob.token, phone, countryCode, mail, password, authCode))
                .compose(RxUtil.applySchedulers())
                .doOnComplete({
                    // This block runs only on completion, not on error. Phone and email are
                    // checked separately. For example, with phone and mail set but countryCode
                    // null, only the email send time is cleared.
                    if (phone != null && countryCode != null) {
                        AuthCodeModel.cleanPhoneAuthCodeSendTime(phone, countryCode, Constant.AuthCodeType.PHONE_MODIFY_PASSWORD)
                    }
                    if (mail != null) {
                        AuthCodeModel.cleanEmailAuthCodeSendTime(mail, Constant.AuthCodeType.EMAIL_MODIFY_PASSWORD)
                    }
                })

    }
}

/*
 * Presenter for sending a modify-password code to the signed-in user. getSendAddress loads the
 * user through AccountModel and hands the phone, country code and mail to the view. The view can
 * then read the stored send time or request a code. Requests run as Rx subscriptions held in one
 * CompositeDisposable that onDestroy clears.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.contract.SendModifyPasswordAuthCodeContract
import com.norrerix.smartbike.mvp.model.AccountModel
import com.norrerix.smartbike.mvp.model.AuthCodeModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

/**
 * Codes are sent with the modify password types: 12 for a phone, 22 for a mail.
 */
class SendModifyPasswordAuthCodePresenter(override var view: SendModifyPasswordAuthCodeContract.View) : SendModifyPasswordAuthCodeContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {

    }

    /**
     * Clearing cancels every subscription added through addToComposite, so no callback reaches a
     * destroyed view. The composite itself stays usable.
     */
    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }

    override fun getSendAddress() {
        // Each emitted user updates the view, and its phone, countryCode and email pass through
        // unchanged, possibly null. There is no onComplete handler, so the end of the stream is
        // silent.
        AccountModel.getUser().addToComposite(compositeDisposable).subscribeBy(onError = { t ->
            view.showErrMsg(ErrHandler.getErrMsg(t))
        }, onNext = { user ->
            view.onGetSendAddressSuccess(user.phone, user.countryCode, user.email)
        })
    }

    override fun getPhoneAuthCodeSendTime(phone: String, countryCode: String) {
        // Synchronous, unlike the send calls. The model returns the value on the calling thread.
        view.onGetAuthCodeSendTime(AuthCodeModel.getPhoneAuthCodeSendTime(phone, countryCode, Constant.AuthCodeType.PHONE_MODIFY_PASSWORD))
    }

    override fun getEmailAuthCodeSendTime(mail: String) {
        view.onGetAuthCodeSendTime(AuthCodeModel.getEmailAuthCodeSendTime(mail, Constant.AuthCodeType.EMAIL_MODIFY_PASSWORD))
    }

    override fun sendPhoneAuthCode(phone: String, countryCode: String) {
        // The view hears of success only when the request completes, and no onNext handler is
        // given. Errors are shown as the text from ErrHandler.getErrMsg.
        AuthCodeModel.sendPhoneAuthCode(phone, countryCode, Constant.AuthCodeType.PHONE_MODIFY_PASSWORD).addToComposite(compositeDisposable).subscribeBy(onError = { t ->
            view.showErrMsg(ErrHandler.getErrMsg(t))
        }, onComplete = {
            view.onSendAuthCodeSuccess()
        })
    }

    override fun sendEmailAuthCode(mail: String) {
        AuthCodeModel.sendEmailAuthCode(mail, Constant.AuthCodeType.EMAIL_MODIFY_PASSWORD).addToComposite(compositeDisposable).subscribeBy(onError = { t ->
            view.showErrMsg(ErrHandler.getErrMsg(t))
        }, onComplete = {
            view.onSendAuthCodeSuccess()
        })
    }
}

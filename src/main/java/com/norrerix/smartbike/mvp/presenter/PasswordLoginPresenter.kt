/*
 * Runs a login screen's account requests: sending a verification code by phone or email, reading
 * the code's send time from the model, and logging in with phone or email plus password. Each
 * request goes through addToComposite with the one compositeDisposable and ends in a view
 * callback, and every error becomes a message from ErrHandler.getErrMsg shown by view.showErrMsg.
 * The code methods come in a modify-password family and a login family, which differ only in type
 * constant and callback names.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.contract.PasswordLoginContract
import com.norrerix.smartbike.mvp.model.AccountModel
import com.norrerix.smartbike.mvp.model.AuthCodeModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

/**
 * The view is a var, so every callback uses whichever view is assigned when the result arrives.
 */
class PasswordLoginPresenter(override var view: PasswordLoginContract.View)
    : PasswordLoginContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    /**
     * clear() disposes what the composite holds but leaves it reusable, unlike dispose().
     */
    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }

    override fun onCreate() {
    }

    /**
     * Modify-password family: PHONE_MODIFY_PASSWORD selects the purpose at the model, and success
     * reaches the view through onSendAuthCodeSuccess.
     */
    override fun sendPhoneAuthCode(phone: String, countryCode: String) {
        // A failed send only shows the error message and never reaches onSendAuthCodeSuccess.
        AuthCodeModel.sendPhoneAuthCode(phone, countryCode,
                Constant.AuthCodeType.PHONE_MODIFY_PASSWORD)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = {
                            val errMsg = ErrHandler.getErrMsg(it)
                            view.showErrMsg(errMsg)
                        },
                        onComplete = {
                            view.onSendAuthCodeSuccess()
                        })
    }

    override fun sendEmailAuthCode(mail: String) {
        AuthCodeModel.sendEmailAuthCode(mail, Constant.AuthCodeType.EMAIL_MODIFY_PASSWORD)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = {
                            val errMsg = ErrHandler.getErrMsg(it)
                            view.showErrMsg(errMsg)
                        },
                        onComplete = {
                            view.onSendAuthCodeSuccess()
                        })
    }

    /**
     * Synchronous: the model's return value goes straight to the view with no subscription, so
     * nothing is added to the composite or routed through ErrHandler.
     */
    override fun getPhoneAuthCodeSendTime(phone: String, countryCode: String) {
        view.onGetAuthCodeSendTime(
                AuthCodeModel.getPhoneAuthCodeSendTime(phone, countryCode,
                        Constant.AuthCodeType.PHONE_MODIFY_PASSWORD))
    }

    override fun getEmailAuthCodeSendTime(mail: String) {
        view.onGetAuthCodeSendTime(AuthCodeModel.getEmailAuthCodeSendTime(mail,
                Constant.AuthCodeType.EMAIL_MODIFY_PASSWORD))
    }

    /**
     * Login family: the same request as sendPhoneAuthCode but with PHONE_LOGIN, so success reaches
     * onSendLoginAuthCodeSuccess and the two families never share a callback.
     */
    override fun sendPhoneLoginAuthCode(phone: String, countryCode: String) {
        AuthCodeModel.sendPhoneAuthCode(phone, countryCode,
                Constant.AuthCodeType.PHONE_LOGIN)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = {
                            val errMsg = ErrHandler.getErrMsg(it)
                            view.showErrMsg(errMsg)
                        },
                        onComplete = {
                            view.onSendLoginAuthCodeSuccess()
                        })
    }

    override fun sendEmailLoginAuthCode(mail: String) {
        AuthCodeModel.sendEmailAuthCode(mail, Constant.AuthCodeType.EMAIL_LOGIN)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = {
                            val errMsg = ErrHandler.getErrMsg(it)
                            view.showErrMsg(errMsg)
                        },
                        onComplete = {
                            view.onSendLoginAuthCodeSuccess()
                        })
    }

    /**
     * Uses the LOGIN type, so this read is a separate request from the modify-password read for
     * the same phone.
     */
    override fun getPhoneLoginAuthCodeSendTime(phone: String, countryCode: String) {
        view.onGetLoginAuthCodeSendTime(AuthCodeModel.getPhoneAuthCodeSendTime(phone, countryCode,
                Constant.AuthCodeType.PHONE_LOGIN))
    }

    override fun getEmailLoginAuthCodeSendTime(mail: String) {
        view.onGetLoginAuthCodeSendTime(AuthCodeModel.getEmailAuthCodeSendTime(mail,
                Constant.AuthCodeType.EMAIL_LOGIN))
    }

    /**
     * AccountModel.login takes phone, countryCode and mail by position; a phone login fills the
     * first two and passes null for mail, and the fifth argument is null in both login methods.
     */
    override fun phonePasswordLogin(phone: String, countryCode: String, password: String) {
        AccountModel.login(phone, countryCode, null, password, null,
                Constant.LoginType.PHONE_PASSWORD)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = {
                            val errMsg = ErrHandler.getErrMsg(it)
                            view.showErrMsg(errMsg)
                        },
                        onComplete = {
                            view.onLoginSucceed()
                        }
                )
    }

    /**
     * Here phone and countryCode are null and mail is set, with EMAIL_PASSWORD as the type;
     * results reach the same callbacks as phonePasswordLogin.
     */
    override fun emailPasswordLogin(mail: String, password: String) {
        AccountModel.login(null, null, mail, password, null,
                Constant.LoginType.EMAIL_PASSWORD)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = {
                            val errMsg = ErrHandler.getErrMsg(it)
                            view.showErrMsg(errMsg)
                        },
                        onComplete = {
                            view.onLoginSucceed()
                        }
                )
    }
}

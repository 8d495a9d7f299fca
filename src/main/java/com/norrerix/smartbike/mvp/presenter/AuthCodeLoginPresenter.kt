/*
 * Drives login by one-time code for phone or email: it requests a code through AuthCodeModel,
 * reads when a code was last sent, runs a per-second countdown and submits the code to
 * AccountModel.login. Every outcome reaches the view through callbacks, with errors turned into
 * text by ErrHandler. Requests pass through addToComposite with one CompositeDisposable, which
 * onDestroy clears.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.contract.AuthCodeLoginContract
import com.norrerix.smartbike.mvp.model.AccountModel
import com.norrerix.smartbike.mvp.model.AuthCodeModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class AuthCodeLoginPresenter(override var view: AuthCodeLoginContract.View) : AuthCodeLoginContract.Presenter {

    private val compositeDisposable = CompositeDisposable()
    /**
     * Holds the running countdown separately so that a new countdown can stop the old one without
     * touching other requests.
     */
    private var countDownDisposable: Disposable? = null

    override fun onCreate() {

    }

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }

    override fun sendPhoneAuthCode(phone: String, countryCode: String) {
        AuthCodeModel.sendPhoneAuthCode(phone, countryCode, Constant.AuthCodeType.PHONE_LOGIN).addToComposite(compositeDisposable).subscribeBy(onError = { t ->
            val errMsg = ErrHandler.getErrMsg(t)
            view.showErrMsg(errMsg)
        }, onComplete = {
            view.onSendAuthCodeSuccess()
        })
    }

    override fun sendEmailAuthCode(mail: String) {
        AuthCodeModel.sendEmailAuthCode(mail,Constant.AuthCodeType.EMAIL_LOGIN).addToComposite(compositeDisposable).subscribeBy(onError = { t ->
            val errMsg = ErrHandler.getErrMsg(t)
            view.showErrMsg(errMsg)
        }, onComplete = {
            view.onSendAuthCodeSuccess()
        })
    }

    /**
     * The model returns the send time directly, so the view gets it at once with no subscription.
     */
    override fun getPhoneAuthCodeSendTime(phone: String, countryCode: String) {
        val millis = AuthCodeModel.getPhoneAuthCodeSendTime(phone, countryCode,Constant.AuthCodeType.PHONE_LOGIN)
        view.onGetAuthCodeSendTime(millis)
    }

    override fun getEmailAuthCodeSendTime(mail: String) {
        val millis = AuthCodeModel.getEmailAuthCodeSendTime(mail,Constant.AuthCodeType.EMAIL_LOGIN)
        view.onGetAuthCodeSendTime(millis)
    }

    /**
     * Disposing any earlier timer first keeps one countdown ticking; two timers would send
     * interleaved values to onCountDown.
     */
    override fun startCountdown(time: Long) {
        if (countDownDisposable?.isDisposed == false) {
            countDownDisposable?.dispose()
        }
        // Ticks start at once and count elapsed seconds. With time = 3 the view gets 3, 2, 1, 0,
        // and then the stream completes, because takeUntil emits the matching item before it
        // stops. A time of zero or less yields one value. The interval ticks off the main thread,
        // hence observeOn.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .map { t -> time - t }
                .takeUntil { t -> t <= 0 }
                .observeOn(AndroidSchedulers.mainThread())
                .addToComposite(compositeDisposable).subscribeBy(onNext = {
                    view.onCountDown(it)
                }).run { countDownDisposable = this }
    }

    /**
     * Phone login fills the phone and country code and passes null for the fields this login type
     * does not use; email login does the reverse.
     */
    override fun phoneAuthCodeLogin(phone: String, countryCode: String, auth: String) {
        AccountModel.login(phone, countryCode, null, null, auth, Constant.LoginType.PHONE_AUTH_CODE).addToComposite(compositeDisposable).subscribeBy(onError = { t ->
            val errMsg = ErrHandler.getErrMsg(t)
            view.showErrMsg(errMsg)
        }, onComplete = {
            view.onLoginSucceed()
        })
    }

    override fun emailAuthCodeLogin(mail: String, auth: String) {
        AccountModel.login(null, null, mail, null, auth, Constant.LoginType.EMAIL_AUTH_CODE).addToComposite(compositeDisposable).subscribeBy(onError = { t ->
            val errMsg = ErrHandler.getErrMsg(t)
            view.showErrMsg(errMsg)
        }, onComplete = {
            view.onLoginSucceed()
        })
    }

}

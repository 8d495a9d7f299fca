/*
 * Presenter for the modify-password code screen. It sends codes by phone or mail through
 * AuthCodeModel and passes the stored send time to the view synchronously. It also drives a
 * once-a-second countdown. Send requests and the countdown share one CompositeDisposable, which
 * onDestroy clears. Only one countdown runs at a time.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.contract.AuthCodeModifyPasswordContract
import com.norrerix.smartbike.mvp.model.AuthCodeModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

/**
 * Codes are sent with the modify password types: 12 for a phone, 22 for a mail.
 */
class AuthCodeModifyPasswordPresenter(override var view: AuthCodeModifyPasswordContract.View) : AuthCodeModifyPasswordContract.Presenter {

    private val compositeDisposable = CompositeDisposable()
    /**
     * Handle of the running countdown, kept separately so that a new startCountdown can stop the
     * old timer without clearing any pending send requests.
     */
    private var countDownDisposable: Disposable? = null

    override fun onCreate() {

    }

    /**
     * clear rather than dispose leaves the composite usable, so later subscriptions are still
     * tracked.
     */
    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }

    override fun sendPhoneAuthCode(phone: String, countryCode: String) {
        // Success reaches the view only on completion. Failures are turned into text by
        // ErrHandler.getErrMsg and shown with showErrMsg.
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

    /**
     * Not reactive. The model's value is read on the calling thread and forwarded to the view at
     * once.
     */
    override fun getPhoneAuthCodeSendTime(phone: String, countryCode: String) {
        view.onGetAuthCodeSendTime(AuthCodeModel.getPhoneAuthCodeSendTime(phone, countryCode, Constant.AuthCodeType.PHONE_MODIFY_PASSWORD))
    }

    override fun getEmailAuthCodeSendTime(mail: String) {
        view.onGetAuthCodeSendTime(AuthCodeModel.getEmailAuthCodeSendTime(mail, Constant.AuthCodeType.EMAIL_MODIFY_PASSWORD))
    }

    override fun startCountdown(time: Long) {
        // A null handle or a finished timer is skipped. Otherwise the old timer is stopped so that
        // two timers do not both call onCountDown.
        if (countDownDisposable?.isDisposed == false) {
            countDownDisposable?.dispose()
        }
        // The first tick comes at once, then one per second. With time 3 the view receives 3, 2,
        // 1, 0 and the stream ends, because takeUntil also emits the item that meets t <= 0. A
        // time of 0 or less gives a single tick. Ticks are moved to the main thread before they
        // reach the view.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .map { t -> time - t }
                .takeUntil { t -> t <= 0 }
                .observeOn(AndroidSchedulers.mainThread())
                .addToComposite(compositeDisposable).subscribeBy(onNext = {
                    view.onCountDown(it)
                }).run { countDownDisposable = this }
    }
}

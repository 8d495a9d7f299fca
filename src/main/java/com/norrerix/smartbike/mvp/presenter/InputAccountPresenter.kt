/*
 * Drives the account-entry screen. It asks AuthCodeModel to send login codes by phone or email and
 * reads back when a code was last sent. It fetches AccountFlagsModel flags for the entered phone
 * or mail and prefetches country-code and attribute data. Each network call is an Rx stream passed
 * through addToComposite with compositeDisposable; its result or ErrHandler message goes back to
 * the view. The send-time lookups are plain synchronous calls.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.contract.InputAccountContract
import com.norrerix.smartbike.mvp.model.AccountFlagsModel
import com.norrerix.smartbike.mvp.model.AttributeModel
import com.norrerix.smartbike.mvp.model.AuthCodeModel
import com.norrerix.smartbike.mvp.model.CountryCodeModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

class InputAccountPresenter(view: InputAccountContract.View) : InputAccountContract.Presenter {
    override var view: InputAccountContract.View = view
    private var countDownDisposable: Disposable? = null
    /**
     * Shared by every Rx call here. onDestroy empties it with clear rather than dispose, which in
     * RxJava leaves the container open for later additions.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {
    }

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) compositeDisposable.clear()
    }

    override fun sendPhoneAuthCode(phone: String, countryCode: String) {
        // Completion alone counts as success; the view gets onSendAuthCodeSuccess with no payload.
        AuthCodeModel.sendPhoneAuthCode(phone, countryCode, Constant.AuthCodeType.PHONE_LOGIN)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = { throwable -> view.showErrMsg(ErrHandler.getErrMsg(throwable)) },
                        onComplete = { view.onSendAuthCodeSuccess() }
                )
    }

    /**
     * Mirrors sendPhoneAuthCode but uses the EMAIL_LOGIN code type and needs no country code;
     * success is again just completion.
     */
    override fun sendEmailAuthCode(mail: String) {
        AuthCodeModel.sendEmailAuthCode(mail, Constant.AuthCodeType.EMAIL_LOGIN)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = { throwable -> view.showErrMsg(ErrHandler.getErrMsg(throwable)) },
                        onComplete = { view.onSendAuthCodeSuccess() }
                )
    }

    /**
     * Synchronous: the model returns the send time directly, keyed by phone, country code and
     * PHONE_LOGIN type, and it is handed to the view on the calling thread.
     */
    override fun getPhoneAuthCodeSendTime(phone: String, countryCode: String) {
        val time = AuthCodeModel.getPhoneAuthCodeSendTime(phone, countryCode, Constant.AuthCodeType.PHONE_LOGIN)
        view.onGetAuthCodeSendTime(time)
    }

    override fun getEmailAuthCodeSendTime(mail: String) {
        val time = AuthCodeModel.getEmailAuthCodeSendTime(mail, Constant.AuthCodeType.EMAIL_LOGIN)
        view.onGetAuthCodeSendTime(time)
    }


    /**
     * The phone lookup fills phone and country code and leaves the mail argument null;
     * getEmailAccountFlags does the reverse, so each call gives the model one kind of identifier.
     */
    override fun getPhoneAccountFlags(phone: String, countryCode: String) {
        AccountFlagsModel.getAccountFlags(phone, countryCode, null)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = { throwable -> view.showErrMsg(ErrHandler.getErrMsg(throwable)) },
                        onNext = { accountFlags ->
                            view.onGetAccountFlagsSuccess(accountFlags)
                        }
                )
    }

    override fun getEmailAccountFlags(mail: String) {
        AccountFlagsModel.getAccountFlags(null, null, mail)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = { throwable -> view.showErrMsg(ErrHandler.getErrMsg(throwable))},
                        onNext = { accountFlags ->
                            view.onGetAccountFlagsSuccess(accountFlags)
                        }
                )
    }

    /**
     * Only starts the network fetch; the view is not notified either way, and errors are dropped
     * by the empty handler.
     */
    override fun getCountryCodeInfo() {
        CountryCodeModel.getAllCountryCodeInfoFromNet()
                .addToComposite(compositeDisposable)
                .subscribeBy (
                        onError = {}
                )
    }



    /**
     * Same fire-and-forget pattern as getCountryCodeInfo, for AttributeModel.
     */
    override fun getAttributes() {
        AttributeModel.getAllAttributeFromNet()
                .addToComposite(compositeDisposable)
                .subscribeBy (
                        onError = {}
                )
    }
}

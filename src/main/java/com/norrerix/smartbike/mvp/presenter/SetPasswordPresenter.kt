/*
 * Submits a new password with its contact details and auth code through PasswordModel and reports
 * the outcome to the view. The stream is passed to addToComposite with compositeDisposable, which
 * onDestroy clears.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.SetPasswordContract
import com.norrerix.smartbike.mvp.model.PasswordModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class SetPasswordPresenter(override var view: SetPasswordContract.View) : SetPasswordContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {
    }

    override fun setPassword(phone: String?, countryCode: String?, mail: String?, password: String?, authCode: String?) {
        PasswordModel.setPassword(phone, countryCode, mail, password, authCode)
                .addToComposite(compositeDisposable)
                .subscribeBy(onError = {
                    view.showErrMsg(ErrHandler.getErrMsg(it))
                }, onComplete = {
                    view.onSetPasswordSuccess()
                })
    }

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }
}

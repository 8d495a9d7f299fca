/*
 * Loads the user from AccountModel and sends nickname or profile-file changes back to it,
 * reporting each outcome to the view. Errors from either call become a message through ErrHandler,
 * and both subscriptions go through compositeDisposable, which onDestroy clears.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.UserInfoContract
import com.norrerix.smartbike.mvp.model.AccountModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.io.File

class UserInfoPresenter(override var view: UserInfoContract.View) : UserInfoContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {

    }

    override fun getUserInfo() {
        AccountModel.getUser().addToComposite(compositeDisposable).subscribeBy(
                onError = {view.showErrMsg(ErrHandler.getErrMsg(it))},
                onNext = {user -> view.onGetUserInfoSuccess(user)}
        )
    }

    override fun updateUserInfo(nickName: String?, profile: File?) {
        // Both arguments are nullable and are passed on unchanged. Success is reported only on
        // completion, since no onNext handler is given.
        AccountModel.updateUser(nickName, profile).addToComposite(compositeDisposable).subscribeBy(
                onError = {t -> view.showErrMsg(ErrHandler.getErrMsg(t))},
                onComplete = {view.onUpdateUserInfoSuccess()}
        )
    }

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed)
            compositeDisposable.clear()
    }
}

/*
 * Connects the image screen to the account and image models, turning each result into a view
 * callback and each error into a message through ErrHandler. getImage and setImage can be called
 * in any order after construction, and onDestroy clears whatever compositeDisposable holds.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.ImageContract
import com.norrerix.smartbike.mvp.model.AccountModel
import com.norrerix.smartbike.mvp.model.ImageModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.io.File

class UserImagePresenter(override var view: ImageContract.View) : ImageContract.Presenter{
    private val compositeDisposable = CompositeDisposable()
    override fun onCreate() {

    }

    override fun getImage() {
        // A fresh URL is built from userImageId for each user that getUser emits, so the view gets
        // one onGetImageSuccess call per emitted user.
        AccountModel.getUser().addToComposite(compositeDisposable).subscribeBy (
                onError = {view.showErrMsg(ErrHandler.getErrMsg(it))},
                onNext = {user -> view.onGetImageSuccess(ImageModel.getUserImageUrl(user.userImageId))}
        )
    }

    override fun setImage(path: String) {
        ImageModel.setUserImage(File(path)).subscribeBy(
                onError = {t -> view.showErrMsg(ErrHandler.getErrMsg(t))},
                onComplete = {view.onSetImageSuccess()}
        )
    }

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed)
            compositeDisposable.clear()
    }
}

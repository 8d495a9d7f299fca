/*
 * Loads and uploads the picture of one bike, identified by the machineNo given at construction,
 * for an ImageContract view. getImage waits for an emission from BindInfoModel and then builds the
 * image URL from machineNo and its image id. setImage uploads a local file through ImageModel.
 * Both streams go through addToComposite with one shared CompositeDisposable, and their errors
 * become a message for the view.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.ImageContract
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.mvp.model.ImageModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.io.File

class BikeImagePresenter(
        override var view: ImageContract.View,
        val machineNo: String?)
    : ImageContract.Presenter {
    private val compositeDisposable = CompositeDisposable()

    override fun getImage() {
        // The emitted bind info itself is unused; the emission only triggers reading the image id
        // for machineNo, and a null machineNo is passed straight on to both model calls.
        BindInfoModel.getBindInfoNow(tag = this)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = {
                            val errMsg = ErrHandler.getErrMsg(it)
                            view.showErrMsg(errMsg)
                        },
                        onNext = {
                            view.onGetImageSuccess(ImageModel.getBikeImageUrl(machineNo, BindInfoModel.getImageId(machineNo)))
                        }
                )
    }

    override fun setImage(path: String) {
        ImageModel.setBikeImage(machineNo, File(path))
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = {
                            val errMsg = ErrHandler.getErrMsg(it)
                            view.showErrMsg(errMsg)
                        },
                        onComplete = {
                            view.onSetImageSuccess()
                        }
                )
    }

    override fun onCreate() {}

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }
}

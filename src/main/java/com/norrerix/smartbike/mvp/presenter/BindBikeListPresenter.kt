/*
 * Lists the bikes bound to the user and unbinds one on request, for a BindBikeListContract view.
 * getBindInfo forwards each bind info emission to the view. unbind reports success only once
 * BindModel's stream completes, and it does not reload the list itself.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.BindBikeListContract
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.mvp.model.BindModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class BindBikeListPresenter(
        override var view: BindBikeListContract.View)
    : BindBikeListContract.Presenter {
    private val compositeDisposable = CompositeDisposable()

    override fun getBindInfo(useCache: Boolean) {
        BindInfoModel.getBindInfoNow(useCache)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = {
                            val errMsg = ErrHandler.getErrMsg(it)
                            view.showErrMsg(errMsg)
                        },
                        onNext = {
                            view.onGetBindInfoSuccess(it)
                        }
                )
    }

    override fun unbind(machineId: Int, userId: Int) {
        BindModel.unbind(machineId, userId)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onError = {
                            val errMsg = ErrHandler.getErrMsg(it)
                            view.showErrMsg(errMsg)
                        },
                        onComplete = {
                            view.onUnbindSuccess()
                        }
                )
    }

    override fun onCreate() {}

    override fun onDestroy() {
        // CompositeDisposable.clear drops pending requests without disposing the composite, so
        // isDisposed stays false and new requests can still be added after onDestroy.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }
}

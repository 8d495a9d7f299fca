/*
 * Loads expiring SIM information from SimPackageModel and passes each emitted result to the view,
 * or an ErrHandler message on failure.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.SimExpireItemContract
import com.norrerix.smartbike.mvp.model.SimPackageModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class SimExpireItemPresenter(override var view: SimExpireItemContract.View) : SimExpireItemContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {
    }

    override fun onDestroy() {
        // clear disposes the held subscriptions without disposing the container, and this private
        // container is never disposed, so the isDisposed check stays false and getExpireSimInfo
        // can still add streams after onDestroy.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }

    override fun getExpireSimInfo() {
        SimPackageModel.getExpireSimInfo()
                .addToComposite(compositeDisposable)
                .subscribeBy(onError = {
                    view.showErrMsg(ErrHandler.getErrMsg(it))
                }, onNext = {
                    view.onGetExpireSimInfoSuccess(it)
                })
    }
}

/*
 * Binds a bike by machine number through BindModel.bindMaster and reports back to the view.
 * Completion calls onBindBikeSuccess, and an error is turned into text by ErrHandler and passed to
 * onBindBikeFailed. The request goes into compositeDisposable, which onDestroy clears.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.BindBikeContract
import com.norrerix.smartbike.mvp.model.BindModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class BindBikePresenter(override var view: BindBikeContract.View) : BindBikeContract.Presenter {
    override fun onCreate() {
    }
    private val compositeDisposable : CompositeDisposable = CompositeDisposable()
    override fun bindBike(machineNo: String) {
        BindModel.bindMaster(machineNo).addToComposite(compositeDisposable).subscribeBy(onError = {
            val errMsg: String = ErrHandler.getErrMsg(it)
            view.onBindBikeFailed(errMsg)
        },
                onComplete = {
                    view.onBindBikeSuccess()
                })
    }

    /**
     * clear() disposes the held subscriptions but leaves the container usable, so bindBike can
     * still be called afterwards.
     */
    override fun onDestroy() {
        if(!compositeDisposable.isDisposed)
            compositeDisposable.clear()
    }
}

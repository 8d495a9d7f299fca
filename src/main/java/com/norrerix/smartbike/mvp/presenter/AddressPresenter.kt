/*
 * Turns a latitude and longitude into an address through AddressModel and reports the outcome to
 * the view, either the result with the caller's tag or an ErrHandler message; each request passes
 * through addToComposite with the presenter's CompositeDisposable, which onDestroy clears.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.AddressContract
import com.norrerix.smartbike.mvp.model.AddressModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class AddressPresenter(override var view: AddressContract.View) : AddressContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {

    }

    /**
     * The tag is never read here; it is handed back unchanged with each successful result.
     */
    override fun getAddress(lat: Double, lng: Double, tag: Any?) {
        AddressModel.getAddress(lat, lng).addToComposite(compositeDisposable).subscribeBy(onError = { t ->
            val errMsg = ErrHandler.getErrMsg(t)
            view.onGetAddressFailed(errMsg)
        }, onNext = {
            view.onGetAddressSuccess(it, tag)
        })
    }

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }

}

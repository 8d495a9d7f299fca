/*
 * Fetches service outlets near a point or by name search, and gets the device location, passing
 * results to a RideRecordMapContract view. Both outlet queries send their list to the same
 * onGetServiceOutletSuccess callback, so the view cannot tell a nearby fetch from a search result.
 * Streams go through addToComposite with compositeDisposable and are cleared in onDestroy.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.R
import com.norrerix.smartbike.mvp.contract.RideRecordMapContract
import com.norrerix.smartbike.mvp.model.LocationModel
import com.norrerix.smartbike.mvp.model.ServiceOutletModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.ResUtil
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class ServiceOutletMapPresenter(override var view: RideRecordMapContract.View) : RideRecordMapContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {
    }

    /**
     * Both overloads pass the same fixed 5000 argument to the model.
     */
    override fun getServiceOutlets(machineNo: String?, lat: Double, lng: Double) {
        ServiceOutletModel.getServiceOutlets(machineNo, lat, lng, 5000)
                .addToComposite(compositeDisposable)
                .subscribeBy(onError = {
                    view.showErrMsg(ErrHandler.getErrMsg(it))
                }, onNext = {
                    view.onGetServiceOutletSuccess(it)
                })
    }

    /**
     * Unlike the other overload, the coordinates here are nullable and are forwarded unchanged, so
     * a name search can be issued before a position is known.
     */
    override fun getServiceOutlets(machineNo: String?, name: String, lat: Double?, lng: Double?) {
        ServiceOutletModel.searchServiceOutlets(machineNo, name, lat, lng, 5000)
                .addToComposite(compositeDisposable)
                .subscribeBy(onError = {
                    view.showErrMsg(ErrHandler.getErrMsg(it))
                }, onNext = {
                    view.onGetServiceOutletSuccess(it)
                })
    }

    override fun requestLocation() {
        // A fresh location is only requested when no last location is cached
        LocationModel.lastLocation?.let {
            // A cached last location goes to the view at once.
            view.onRequestLocationSuccess(it)
            return
        }

        LocationModel.requestLocation()
                .addToComposite(compositeDisposable)
                .subscribeBy(onError = {
                    view.showErrMsg(ResUtil.getString(R.string.location_failed))
                }, onNext = {
                    view.onRequestLocationSuccess(it)
                })
    }

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }
}

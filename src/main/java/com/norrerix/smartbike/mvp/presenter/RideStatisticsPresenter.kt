/*
 * Loads ride statistics for a machine and time stamp from RideStatisticsModel and hands them to
 * the view, turning any error into a message through ErrHandler. Each request's stream goes
 * through addToComposite with the shared compositeDisposable, which onDestroy clears.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.RideStatisticsContract
import com.norrerix.smartbike.mvp.model.RideStatisticsModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class RideStatisticsPresenter(override var view: RideStatisticsContract.View) : RideStatisticsContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {
    }

    /**
     * The dateStamp argument is sent back to the view with each result, so every result arrives
     * paired with the date it was requested for.
     */
    override fun getRideStatistics(machineNo: String, dateStamp: Long) {
        RideStatisticsModel.getRideStatisticsByTime(machineNo, dateStamp)
                .addToComposite(compositeDisposable)
                .subscribeBy(onError = {
                    view.showErrMsg(ErrHandler.getErrMsg(it))
                }, onNext = {
                    view.onGetRideStatistics(dateStamp, it)
                })
    }

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }
}

/*
 * Drives a find-bike screen with a once-per-second signal-strength poll whose results and failures
 * go straight to the view, plus the find-bike command reported as previous/current state pairs.
 * The poll's handle is kept in readRssiDisposable, so startReadRssi must be followed by
 * stopReadRssi before starting again.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.contract.FindBikeContract
import com.norrerix.smartbike.mvp.model.CtrlModel
import com.norrerix.smartbike.mvp.model.ReadRssiModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class FindBikePresenter(override var view: FindBikeContract.View) : FindBikeContract.Presenter {

    private val compositeDisposable = CompositeDisposable()
    private var readRssiDisposable: Disposable? = null

    override fun onCreate() {

    }

    override fun startReadRssi() {
        // interval(0, 1, SECONDS) ticks at once and then every second, and flatMap starts one
        // readRssi per tick and merges the results, so a read slower than a second overlaps the
        // next one.
        readRssiDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .flatMap {
                    ReadRssiModel.readRssi()
                }
                .doOnError {
                    view.onReadRssiFailed()
                }
                .retryWhen { ex ->
                    ex.delay(1, TimeUnit.SECONDS)
                }
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onNext = { rssi ->
                            view.onReadRssiSuccess(rssi)
                        },
                        onError = {
                            stopReadRssi()
                        }
                )
    }

    override fun stopReadRssi() {
        // Tolerates a null or already disposed handle, so calling stop twice, or before any start,
        // does nothing.
        readRssiDisposable?.takeIf {
            !it.isDisposed
        }?.let {
            it.dispose()
        }
        readRssiDisposable = null
    }

    override fun findBike(machineNO: String) {
        var lastState = Constant.CommandState.STATE_INIT
        CtrlModel.findBike(machineNO)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onNext = { state ->
                            view.onFindBikeStateChange(lastState, state)
                            lastState = state
                        },
                        onError = { ex ->
                            view.onFindBikeFailed(ErrHandler.getErrMsg(ex))
                        }
                )
    }

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }
}

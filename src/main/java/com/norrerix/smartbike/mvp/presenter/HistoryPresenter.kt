/*
 * Loads history for the view: getHistory hands its nullable machine number and time bounds
 * unchanged to HistoryModel, then passes each emitted list to onGetHistorySuccess or an ErrHandler
 * message to showErrMsg.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.mvp.contract.HistoryContract
import com.norrerix.smartbike.mvp.model.HistoryModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class HistoryPresenter(override var view: HistoryContract.View) : HistoryContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {

    }

    /**
     * A null argument is forwarded as null; how it narrows the query is decided by HistoryModel.
     */
    override fun getHistory(machineNo: String?, startTime: Long?, endTime: Long?) {
        HistoryModel.getHistory(machineNo, startTime, endTime)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onNext = { list ->
                            view.onGetHistorySuccess(list)
                        },
                        onError = { ex ->
                            view.showErrMsg(ErrHandler.getErrMsg(ex))
                        }
                )
    }

    /**
     * Clearing rather than disposing keeps the container reusable, so getHistory still works after
     * onDestroy.
     */
    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }
}

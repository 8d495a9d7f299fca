/*
 * Loads a machine's ride history page by page from HistoryModel into one growing list of day
 * groups. After each page the whole list goes to the view with a flag for whether every record is
 * loaded.
 */
package com.norrerix.smartbike.mvp.presenter

import com.norrerix.smartbike.bean.OneDayRideRecord
import com.norrerix.smartbike.mvp.contract.RideRecordListContract
import com.norrerix.smartbike.mvp.model.HistoryModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class RideRecordListPresenter(override val view: RideRecordListContract.View,
                              val machineNo: String?)
    : RideRecordListContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    /**
     * The page to request next starts at 1 and advances only after a page arrives, so a failed
     * request leaves it unchanged and a repeat call asks for the same page.
     */
    private var currentPage = 1
    private val pageSize = 10
    private var recordCount = 0
    private val data = mutableListOf<OneDayRideRecord>()

    override fun onCreate() {
    }

    override fun onDestroy() {
        // dispose() rather than clear(): a disposed CompositeDisposable disposes anything added to
        // it later.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }

    override fun getRideRecord() {
        getRideRecord(pageSize, currentPage)
    }

    private fun getRideRecord(pageSize: Int, currentPage: Int) {
        HistoryModel.getRideRecord(machineNo, currentPage, pageSize).addToComposite(compositeDisposable).subscribeBy(
            onError = {
                val errMsg = ErrHandler.getErrMsg(it)
                view.showErrMsg(errMsg)
            },
            onNext = {
                it.data?.let { rideRecordResult ->
                    rideRecordResult.daymile?.let { oneDayRecords ->
                        // A page may continue the day the previous page ended with; merge that day
                        if (isOneDayRecord(data.lastOrNull(), oneDayRecords.firstOrNull())) {
                            // Example: data ends with day A and the page is [A, B]; A's rides join
                            // the existing A group and only B is added. The first element is known
                            // non-null here, so subList(1, size) is valid.
                            data.last().rideRecords?.addAll(oneDayRecords.first().rideRecords ?: emptyList())
                            data.addAll(oneDayRecords.subList(1, oneDayRecords.size))
                        } else {
                            data.addAll(oneDayRecords)
                        }

                        oneDayRecords.forEach {
                            recordCount += it.rideRecords?.size ?: 0
                        }
                    }
                }
                view.onGetRideRecordSuccess(data, recordCount >= it.recordCount)
                this@RideRecordListPresenter.currentPage = currentPage + 1
            }
        )
    }

    /**
     * Days match only when the first has a non-null date equal to the second's, so an empty list
     * or a missing date never merges.
     */
    private fun isOneDayRecord(rideRecord1: OneDayRideRecord?, rideRecord2: OneDayRideRecord?): Boolean {
        val date = rideRecord1?.date
        return date != null && date == rideRecord2?.date
    }
}

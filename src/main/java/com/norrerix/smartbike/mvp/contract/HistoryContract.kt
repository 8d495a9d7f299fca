/*
 * MVP contract for fetching a machine's track history between a start time and an end time, all
 * three of them nullable. The result arrives as a list of TrackPoint.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.TrackPoint

interface HistoryContract {
    interface View : BaseView<Presenter> {
        fun onGetHistorySuccess(trackPoints: List<TrackPoint>)
    }

    interface Presenter : BasePresenter<View> {
        fun getHistory(machineNo: String?, startTime: Long?, endTime: Long?)
    }
}

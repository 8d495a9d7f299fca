/*
 * Lets a view request ride statistics for one machine and a date stamp.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.RideStatistics

interface RideStatisticsContract {
    interface View : BaseView<Presenter> {
        /**
         * The list arrives together with a date stamp to match it against.
         */
        fun onGetRideStatistics(dateStamp: Long, statistics: List<RideStatistics>)
    }

    interface Presenter : BasePresenter<View> {
        fun getRideStatistics(machineNo: String, dateStamp: Long)
    }
}

/*
 * Lets a view ask for ride records, which arrive grouped per day.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.OneDayRideRecord

interface RideRecordListContract {
    interface View : BaseView<Presenter> {
        /**
         * getRideRecord takes no arguments, so any paging position stays in the presenter, and
         * lastLoaded travels with each list.
         */
        fun onGetRideRecordSuccess(records: List<OneDayRideRecord>, lastLoaded: Boolean)
    }
    interface Presenter : BasePresenter<View> {
        fun getRideRecord()
    }
}

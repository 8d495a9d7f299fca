/*
 * MVP contract for locating a bike. The presenter starts and stops signal strength reads, whose
 * results arrive as RSSI values or a failure. findBike takes a machine number and reports state
 * changes or a failure description.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView

interface FindBikeContract {

    interface View : BaseView<Presenter> {
        fun onReadRssiSuccess(rssi: Int)
        fun onReadRssiFailed()
        fun onFindBikeStateChange(preState: Int, newState: Int)
        fun onFindBikeFailed(desc: String)
    }

    interface Presenter : BasePresenter<View> {
        fun startReadRssi()
        fun stopReadRssi()
        fun findBike(machineNO: String)
    }
}

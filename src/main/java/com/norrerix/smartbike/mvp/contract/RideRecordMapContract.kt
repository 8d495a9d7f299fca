/*
 * Connects a map view with a presenter that looks up service outlets near a position and requests
 * the device location. Each result arrives through its own callback.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.ServiceOutlet
import com.norrerix.smartbike.map.bean.Location

interface RideRecordMapContract {
    interface View : BaseView<Presenter> {
        fun onGetServiceOutletSuccess(serviceOutlets: List<ServiceOutlet>)
        fun onRequestLocationSuccess(location: Location)
    }
    interface Presenter : BasePresenter<View> {
        fun getServiceOutlets(machineNo: String?, lat: Double, lng: Double)
        /**
         * This overload also takes a name and lets the coordinates be null.
         */
        fun getServiceOutlets(machineNo: String?, name: String, lat: Double?, lng: Double?)
        fun requestLocation()
    }
}

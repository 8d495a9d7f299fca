/*
 * Lets a view read a machine's vehicle switch values and write one switch at a time.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.VehicleSwitchValue

interface SettingParamContract {
    interface View : BaseView<Presenter> {
        fun onGetVehicleSwitchValueSuccess(vehicleSwitchValue: VehicleSwitchValue)
        fun onSetVehicleSwitchValueSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun getVehicleSwitchValue(machineNo: String?)
        /**
         * switchType names the switch as a string, and switchValue is its new integer value.
         */
        fun setVehicleSwitchValue(machineNo: String?, switchType: String, switchValue: Int)
    }
}

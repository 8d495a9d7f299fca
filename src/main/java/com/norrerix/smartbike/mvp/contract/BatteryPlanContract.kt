/*
 * MVP contract for listing a machine's battery plans and choosing one by schemeId. Both presenter
 * calls accept a null machine number. Setting a plan answers with a success callback that carries
 * no data.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.BatteryPlanInfo

interface BatteryPlanContract {
    interface View : BaseView<Presenter> {
        fun onGetAllBatteryPlanInfoSuccess(infoList: List<BatteryPlanInfo>)
        fun onSetBatteryPlanInfoSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun getAllBatteryPlanInfo(machineNo: String?)
        fun setBatteryPlanInfo(machineNo: String?, schemeId: Int)
    }
}

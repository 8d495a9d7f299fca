/*
 * MVP contract for a bike's details screen. The presenter loads the bind list, optionally from
 * cache, and a machine's VehicleDetail. It writes back brand, colour and SIM number, or a new
 * nickname.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.bean.VehicleDetail

interface BikeInfoContract {
    interface View : BaseView<Presenter> {
        fun onGetBindInfoSuccess(bindInfoList: List<BindInfo>)
        fun onGetBikeInfoSuccess(vehicleDetail: VehicleDetail)
        fun onSetBikeInfoSuccess()
        fun onUpdateNicknameSuccess()

    }

    interface Presenter : BasePresenter<View> {
        fun getBindInfo(useCache: Boolean)
        fun getBikeInfo(machineNo: String?)
        fun setBikeInfo(machineNo: String?, bikeBrand: String, bikeColor: String, terminalSim: String)
        /**
         * Unlike the other calls here, renaming addresses the machine by its integer id rather
         * than its machine number string.
         */
        fun updateNickName(machineId: Int, nickName: String)
    }
}

/*
 * Collects the calls of a user settings screen. The presenter loads data, uploads user switches,
 * toggles push switches and fetches machine functions, and each result has its own view callback.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.MachineFunction
import com.norrerix.smartbike.bean.SwitchStatus
import com.norrerix.smartbike.bean.UserSwitchStatus

interface UserSettingsContract {
    interface View : BaseView<Presenter> {
        fun onGetSwitchStatusSuccess(status: SwitchStatus)
        /**
         * Success callbacks for the two switch writes take a type and a value that match the
         * arguments of the presenter call.
         */
        fun onUploadUserSwitchSuccess(type: Int, value: Int)
        fun onGetUserSwitchSuccess(status: UserSwitchStatus)
        fun onPushSwitchSuccess(type: Int, open: Boolean)
        fun onGetFunctionsSuccess(functions: List<MachineFunction>)
    }

    interface Presenter : BasePresenter<View> {
        fun initData()
        fun uploadUserSwitch(type: Int, value: Int)
        fun pushSwitch(type: Int, open: Boolean)
        fun getFunctions()
    }
}

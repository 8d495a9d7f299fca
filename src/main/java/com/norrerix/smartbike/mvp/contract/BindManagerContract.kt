/*
 * MVP contract for managing the users bound to one machine. It lists the machine's bindings, adds
 * a user by phone number, unbinds a user and transfers the master role to another user id.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.BindInfo

interface BindManagerContract {

    interface View : BaseView<Presenter> {
        fun onBindSuccess()
        fun onUnbindSuccess(isUser: Boolean)
        fun onGetMachineBindInfoSuccess(bindInfoList: List<BindInfo>)
        fun onTransferMasterSuccess()
    }

    interface Presenter : BasePresenter<View> {
        /**
         * The lookup uses the integer machine id, while bindChild takes the machine number string.
         */
        fun getMachineBindInfo(machineId: Int)
        fun bindChild(machineNo: String, phone: String)
        /**
         * The View's onUnbindSuccess receives the same isUser flag.
         */
        fun unbind(machineId: Int, userId: Int, isUser: Boolean)
        fun transferMaster(machineId: Int, userId: Int)
    }
}

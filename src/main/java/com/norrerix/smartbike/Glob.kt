/*
 * Gives one place to read account, vehicle and settings state. Most members delegate to model or
 * helper singletons, and two settings persist through DefaultLocalLoader. Only the current machine
 * number is cached here. Binding to Apollo on first access lets login and logout events refresh
 * that number, and changing it emits a change event.
 */
package com.norrerix.smartbike

import com.lsxiao.apollo.core.Apollo
import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.bean.VehicleState
import com.norrerix.smartbike.ble.AutoLockDistance
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.model.AccountModel
import com.norrerix.smartbike.mvp.model.AlarmMsgModel
import com.norrerix.smartbike.mvp.model.MachineStatusModel
import com.norrerix.smartbike.mvp.model.PushModel
import com.norrerix.smartbike.mvp.model.RealTimeStatusModel
import com.norrerix.smartbike.mvp.model.RideStatisticsModel
import com.norrerix.smartbike.utils.AccountHelper
import com.norrerix.smartbike.utils.AutoLockHelper
import com.norrerix.smartbike.utils.DefaultLocalLoader

/**
 * 登录 账户信息存储
 */
object Glob {

    init {
        Apollo.bind(this)
    }

    var readGuideVersion by DefaultLocalLoader(Constant.SpKey.READ_GUIDE_VERSION, -1, Int::class.java)

    var autoCheckVersion by DefaultLocalLoader(Constant.SpKey.AUTO_CHECK_VERSION, true, Boolean::class.java)

    val accountHelper: AccountHelper?
        get() = AccountModel.accountHelper

    /**
     * The initial value is read once from the account helper when the object is created, and is
     * null if there is no account helper.
     */
    var curMachineNo: String? = accountHelper?.curMachineNo
        set(value) {
            // The account helper is updated on every set, but the event fires only when the value
            // changes, so setting the same number twice emits once.
            accountHelper?.curMachineNo = value
            if (field != value) {
                field = value
                Apollo.emit(Constant.Event.CURRENT_MACHINE_NO_CHANGE)
            }
        }

    @Receive("LOGIN", "LOGOUT")
    fun onLoginStateChange() {
        curMachineNo = accountHelper?.curMachineNo
    }

    val token
        get() = AccountModel.token

    val isLogin
        get() = AccountModel.isLogin

    fun getAutoLockDistanceLevel() = AutoLockDistance.getLevel(curMachineNo)

    fun setAutoLockDistanceLevel(value: AutoLockDistance.Level) {
        AutoLockDistance.setLevel(curMachineNo, value)
    }

    var autoLock: Boolean
        get() = AutoLockHelper.autoLock
        set(value) {
            AutoLockHelper.autoLock = value
        }

    val vehicleState: VehicleState?
            get() = MachineStatusModel.vehicleState

    val rideStatistics
        get() = RideStatisticsModel.rideStatistics

    val realTimeStatus
        get() = RealTimeStatusModel.realTimeStatus

    val alarmMsg
        get() = AlarmMsgModel.alarmMsg

    var clientId: String?
        get() = PushModel.clientId
        set(value) {
            PushModel.clientId = value
        }

    /**
     * Codes of the vehicle's functions, skipping null codes. The list is empty when there is no
     * vehicle state or function list.
     */
    val funCodes: List<String>
        get() = vehicleState?.machineFunctions?.mapNotNull { it.code } ?: emptyList()

}

/*
 * Serves as one object behind several model interfaces. It does its own work only for machine
 * status, and forwards ride statistics to NormalRideStatisticsModel and battery plans to
 * BatteryPlanModel. Machine status comes from the server but is merged into the cached
 * VehicleState instead of replacing it, so values already cached for the machine survive each
 * refresh.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.BatteryPlanInfo
import com.norrerix.smartbike.bean.RideStatistics
import com.norrerix.smartbike.bean.VehicleState
import com.norrerix.smartbike.config.FlavorConfig
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil

import io.reactivex.Observable

/**
 * 系统类型：com.norrerix.smartbike
 * 功能描述：仅蓝牙模式的网络访问类，单例模式
 */
object OnlyBleNetModel
    : IMachineStatusModel,
        IRideStatisticsModel,
        ICtrlModel,
        IRealTimeStatusModel,
        IParamModel,
        IVehicleSwitchValueModel,
        IBatteryPlanModel {
    // The battery-plan calls below delegate through this reference to the BatteryPlanModel
    // singleton.
    private val batteryPlanModel = BatteryPlanModel

    override fun getMachineStatus(machineNO: String): Observable<VehicleState> {
        return RxUtil.requestNetwork(RetrofitClient.client.getMachineStatus(Glob.token, machineNO, FlavorConfig.mapFactory.type))
                .map { vehicleState ->
                    val curVS = CacheModel.getVehicleState(machineNO) ?: VehicleState()
                    // Only these four fields are taken from the server. For example, a cached
                    // state with other values set keeps those values, while machineId, isBorrow
                    // and machineFunctions are overwritten. With no cached entry, a default
                    // VehicleState is filled in and saved instead.
                    curVS.machineNO = machineNO
                    curVS.machineId = vehicleState.machineId
                    curVS.isBorrow = vehicleState.isBorrow
                    curVS.machineFunctions = vehicleState.machineFunctions
                    CacheModel.saveVehicleState(machineNO, curVS)
                    curVS
                }
                .compose(RxUtil.applySchedulers())
    }

    override fun getRideStatistics(machineNo: String): Observable<RideStatistics> {
        return NormalRideStatisticsModel.getRideStatistics(machineNo)
    }

    override fun getRideStatisticsByTime(machineNo: String, dateStamp: Long): Observable<List<RideStatistics>> {
        return NormalRideStatisticsModel.getRideStatisticsByTime(machineNo, dateStamp)
    }

    override fun getAllBatteryPlanInfo(machineNo: String?): Observable<List<BatteryPlanInfo>> {
        return batteryPlanModel.getAllBatteryPlanInfo(machineNo)
    }

    override fun setBatteryPlanInfo(machineNo: String?, schemeId: Int): Observable<Unit> {
        return batteryPlanModel.setBatteryPlanInfo(machineNo, schemeId)
    }
}

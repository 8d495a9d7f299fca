/*
 * Fetches a vehicle's state from the server by machine number and saves each received state to
 * CacheModel before passing it on, so later cache reads see the latest server copy.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.VehicleState
import com.norrerix.smartbike.config.FlavorConfig
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil

import io.reactivex.Observable

/**
 * 系统类型：com.norrerix.smartbike
 * 功能描述：从网络获取车辆状态并写入缓存的Model，单例模式
 */
object NetMachineStatusModel : IMachineStatusModel {
    override fun getMachineStatus(machineNO: String): Observable<VehicleState> {
        // The request also carries the token from Glob and the map type from FlavorConfig; the
        // cache write comes before the compose step.
        return RxUtil.requestNetwork(RetrofitClient.client.getMachineStatus(Glob.token, machineNO, FlavorConfig.mapFactory.type))
                .doOnNext { vehicleState ->
                    CacheModel.saveVehicleState(machineNO, vehicleState)
                }
                .compose(RxUtil.applySchedulers())
    }
}

/*
 * Fetches a machine's status from the server and merges it into the VehicleState cached for that
 * machine number, creating a new one if none is cached. The merged object is saved back to
 * CacheModel before it is emitted.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.VehicleState
import com.norrerix.smartbike.config.FlavorConfig
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil

import io.reactivex.Observable

object AbandonStatusNetMachineStatusModel : IMachineStatusModel {
    override fun getMachineStatus(machineNO: String): Observable<VehicleState> {
        return RxUtil.requestNetwork(RetrofitClient.client.getMachineStatus(Glob.token, machineNO, FlavorConfig.mapFactory.type))
                .map {
                    // Reusing the cached instance keeps every field other than the four set below,
                    // since the same object is updated in place and saved again.
                    val oldVehicleState = CacheModel.getVehicleState(machineNO)
                    val newVehicleState = oldVehicleState ?: VehicleState()
                    newVehicleState.apply {
                        this.machineNO = machineNO
                        machineId = it.machineId
                        isBorrow = it.isBorrow
                        machineFunctions = it.machineFunctions
                        CacheModel.saveVehicleState(machineNO, this)
                    }
                }
                .compose(RxUtil.applySchedulers())
    }
}

/*
 * Reads the vehicle state over BLE and merges it into the machine's cached VehicleState, saving
 * the result back to CacheModel. The read is subscribed on the main thread, the merge runs on an
 * io thread, and the result is delivered on the main thread.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.bean.BatteryPlan
import com.norrerix.smartbike.bean.VehicleState
import com.norrerix.smartbike.ble.BleReadStateOnSubscribe

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object BleModel : IBleModel {

    override fun getMachineStatus(machineNO: String): Observable<VehicleState> {
        return Observable.create(BleReadStateOnSubscribe())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map {
                    // Fields not set below keep their cached values; with no cached battery scope,
                    // powerRemain and mileageRemain stay unchanged.
                    val vehicleState = (CacheModel.getVehicleState(machineNO)
                            ?: VehicleState())
                    val batteryScope = CacheModel.getBatteryScope(machineNO)
                    val plan = batteryScope?.let { BatteryPlan(it) }//电池范围转百分比、续航对象

                    vehicleState.machineNO = machineNO
                    vehicleState.lock = it.systemState[0] == 1
                    // start needs systemState[0] to be 0, so lock and start are never both true.
                    vehicleState.start = it.systemState[0] == 0 && it.systemState[3] == 1
                    vehicleState.power = it.systemState[4] == 0 || it.systemState[5] == 0
                    plan?.apply {
                        // battery is divided by 1000 and truncated before the lookup, e.g. 12345
                        // becomes 12.
                        vehicleState.powerRemain = getPercent((it.battery / 1000).toInt()).toString()
                        vehicleState.mileageRemain = getMile((it.battery / 1000).toInt()).toString()
                    }

                    //保存到本地
                    CacheModel.saveVehicleState(machineNO, vehicleState)
                    vehicleState
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

}

/*
 * Serves vehicle status, battery plan and switch value calls for WP100 over BLE. Status reads for
 * a machine number go through one Publisher, which is given getRealTimeStatusImpl as the source of
 * reads; getMachineStatus merges each status into the cached VehicleState and saves it. Battery
 * plans are fetched by scheme id and then written over BLE, and switch value calls are handed to
 * WP100VehicleSwitchValueModel.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.bean.RealTimeStatus
import com.norrerix.smartbike.bean.VehicleState
import com.norrerix.smartbike.bean.VehicleSwitchValue
import com.norrerix.smartbike.ble.BleReadRealTimeStatusOnSubscribe
import com.norrerix.smartbike.ble.BleSetBatteryPlanOnSubscribe
import com.norrerix.smartbike.utils.Publisher
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object WP100BleModel : IBleModel, IVehicleSwitchValueModel {
    /**
     * The Publisher receives getRealTimeStatusImpl as the way to start a read for a machine
     * number.
     */
    private val publisher = Publisher<String, RealTimeStatus>(true) { getRealTimeStatusImpl(it) }

    override fun getMachineStatus(machineNO: String): Observable<VehicleState> {
        // The cache merge and save run on the io scheduler, then results return on the main
        // thread.
        // The read is published on subscription, as the other status models start theirs:
        // MachineStatusModel subscribes after its cache, and a read answered before would be lost.
        return Observable.defer { publisher.publish(machineNO) }
                .observeOn(Schedulers.io())
                .map {
                    (CacheModel.getVehicleState(machineNO) ?: VehicleState())
                            .also { state ->
                                state.machineNO = machineNO
                                // Only these fields overwrite the cached state; other cached
                                // fields are kept, and a fresh VehicleState is used when nothing
                                // is cached.
                                state.lock = it.lock
                                state.power = it.power
                                state.start = it.start
                                state.headlight = it.headlight
                                // Converted to an Int and then to text; a null value stays null.
                                state.powerRemain = it.powerRemain?.toInt()?.toString()
                                state.mileageRemain = it.mileageRemain?.toInt()?.toString()
                                // Saved before the state is emitted, so later cache reads see this
                                // status.
                                CacheModel.saveVehicleState(machineNO, state)
                            }
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getRealTimeStatus(machineNO: String): Observable<RealTimeStatus> {
        // Published on subscription too, so the dashboard's read is not answered before it listens.
        return Observable.defer { publisher.publish(machineNO) }
    }

    private fun getRealTimeStatusImpl(machineNO: String): Observable<RealTimeStatus> {
        // The BLE read is subscribed on the main thread.
        return Observable.create(BleReadRealTimeStatusOnSubscribe())
                .subscribeOn(AndroidSchedulers.mainThread())
    }

    override fun setBatteryPlanInfo(machineNo: String?, schemeId: Int): Observable<Unit> {
        // Looks up the plan for schemeId first, then writes it to the vehicle over BLE; the final
        // map turns each result into Unit.
        return BatteryPlanModel.getBatteryPlan(schemeId).flatMap { Observable.create(BleSetBatteryPlanOnSubscribe(it)) }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map {  }
    }

    /**
     * Switch value calls are served by WP100VehicleSwitchValueModel.
     */
    override fun getVehicleSwitchValue(machineNo: String?): Observable<VehicleSwitchValue>{
        return WP100VehicleSwitchValueModel.getVehicleSwitchValue(machineNo)
    }

    override fun setVehicleSwitchValue(machineNo: String?, switchType: String, switchValue: Int): Observable<Unit>{
        return WP100VehicleSwitchValueModel.setVehicleSwitchValue(machineNo, switchType, switchValue)
    }
}

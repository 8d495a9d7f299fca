/*
 * Provides default BLE implementations for the control, status and parameter operations of the
 * model interfaces it extends. Most commands wrap a command-specific subscribe object in
 * Observable.create, subscribe and observe on the Android main thread, and replace each emitted
 * item with the execute-success state. The two auto operations first read the machine status and
 * send their command only when that status calls for it. Parameter query and set forward their
 * arguments to the subscribe object and return its typed results unchanged.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.ble.BleAutoLockOnSubscribe
import com.norrerix.smartbike.ble.BleAutoStartUpOnSubscribe
import com.norrerix.smartbike.ble.BleCloseHeadlightOnSubscribe
import com.norrerix.smartbike.ble.BleFindCarOnSubscribe
import com.norrerix.smartbike.ble.BleLockOnSubscribe
import com.norrerix.smartbike.ble.BleOpenHeadlightOnSubscribe
import com.norrerix.smartbike.ble.BleParamQueryOnSubscribe
import com.norrerix.smartbike.ble.BleParamSetOnSubscribe
import com.norrerix.smartbike.ble.BleSyncTimeOnSubscribe
import com.norrerix.smartbike.ble.BleUnlockOnSubscribe
import com.norrerix.smartbike.ble.BleUnlockSaddleOnSubscribe
import com.norrerix.smartbike.ble.BleUnsetDefenceOnSubscribe
import com.norrerix.smartbike.ble.bean.QueryParamResult
import com.norrerix.smartbike.ble.bean.SetParamResult
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.log.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * getMachineStatus is not defined here, so autoStartUp and autoLock rely on whatever
 * implementation the implementing class supplies or inherits.
 */
interface IBleModel :
    IMachineStatusModel,
    IRideStatisticsModel,
    ICtrlModel,
    IBatteryPlanModel,
    IRealTimeStatusModel,
    IParamModel,
    IVehicleSwitchValueModel {

    override fun unlock(machineNO: String): Observable<Int> {
        // Nothing is sent until the returned Observable is subscribed. The map turns every item
        // the subscribe object emits into STATE_EXECUTE_SUCCESS, so its own value is discarded;
        // errors skip map and reach the subscriber as they are.
        return Observable.create(BleUnsetDefenceOnSubscribe()).subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map { Constant.CommandState.STATE_EXECUTE_SUCCESS }
    }

    override fun lock(machineNO: String): Observable<Int> {
        return Observable.create(BleLockOnSubscribe()).subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map { Constant.CommandState.STATE_EXECUTE_SUCCESS }
    }

    override fun startUp(machineNO: String): Observable<Int> {
        return Observable.create(BleUnlockOnSubscribe()).subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map { Constant.CommandState.STATE_EXECUTE_SUCCESS }
    }

    override fun autoStartUp(machineNO: String): Observable<Int> {
        // When a status has start set to true, the filter drops it and nothing is emitted for it,
        // so the caller gets no success code at all. Unlike the direct commands, there is no
        // scheduler switch and no map here: the thread follows getMachineStatus, and the Int comes
        // straight from BleAutoStartUpOnSubscribe.
        return getMachineStatus(machineNO)
            .filter { !it.start }
            .flatMap {
                Logger.d("BleModel", "auto start up")
                Observable.create(BleAutoStartUpOnSubscribe())
            }
    }

    override fun autoLock(machineNO: String): Observable<Int> {
        // This mirrors autoStartUp using the lock flag. flatMap creates a fresh auto-lock command
        // for each emitted status whose lock is false, so two such statuses send it twice.
        return getMachineStatus(machineNO)
            .filter { !it.lock }
            .flatMap {
                Logger.d("BleModel", "auto unlock")
                Observable.create(BleAutoLockOnSubscribe())
            }
    }

    override fun unlockSaddle(machineNO: String): Observable<Int> {
        return Observable.create(BleUnlockSaddleOnSubscribe()).subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map { Constant.CommandState.STATE_EXECUTE_SUCCESS }
    }

    override fun findBike(machineNO: String): Observable<Int> {
        return Observable.create(BleFindCarOnSubscribe()).subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map { Constant.CommandState.STATE_EXECUTE_SUCCESS }
    }

    override fun syncTime(machineNO: String): Observable<Int> {
        return Observable.create(BleSyncTimeOnSubscribe()).subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map { Constant.CommandState.STATE_EXECUTE_SUCCESS }
    }

    override fun openHeadlight(machineNO: String): Observable<Int> {
        return Observable.create(BleOpenHeadlightOnSubscribe()).subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map { Constant.CommandState.STATE_EXECUTE_SUCCESS }
    }

    override fun closeHeadlight(machineNO: String): Observable<Int> {
        return Observable.create(BleCloseHeadlightOnSubscribe()).subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map { Constant.CommandState.STATE_EXECUTE_SUCCESS }
    }

    override fun shutdown(machineNO: String): Observable<Int> {
        // Sends the same command as lock, so shutdown and lock produce identical results.
        return Observable.create(BleLockOnSubscribe()).subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map { Constant.CommandState.STATE_EXECUTE_SUCCESS }
    }

    override fun queryParam(machineNO: String, vararg params: String): Observable<QueryParamResult> {
        // The results are not mapped, so each QueryParamResult the subscribe object emits reaches
        // the caller as it is.
        return Observable.create(BleParamQueryOnSubscribe(*params))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun setParam(
        machineNO: String,
        vararg keyValues: Pair<String, String>,
    ): Observable<SetParamResult> {
        // The pairs are spread into the constructor in call order. As with queryParam, each
        // SetParamResult passes through unchanged.
        return Observable.create(BleParamSetOnSubscribe(*keyValues))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
    }
}

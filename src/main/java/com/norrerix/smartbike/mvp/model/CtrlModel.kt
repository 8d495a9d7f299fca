/*
 * Sends bike control commands (start, shut down, lock, unlock, saddle, headlight, find bike) for a
 * machine number. Each one first tries the BLE control model. If that Observable errors, the same
 * command goes to the network control model. The network model is fetched only inside the error
 * handler, so it is never touched when BLE succeeds.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.ble.BleError
import com.norrerix.smartbike.mvp.model.factory.ModelFactoryFactory
import com.norrerix.smartbike.utils.onUnsupportedThrow

import io.reactivex.Observable
import io.reactivex.functions.Function

object CtrlModel {

    /**
     * The getter has no backing field, so every read calls the BLE factory's createCtrlModel
     * again; this object keeps no model instance.
     */
    private val bleCtrlModel: ICtrlModel
        get() = ModelFactoryFactory.createBleModelFactory().createCtrlModel()

    private val netCtrlModel: ICtrlModel
        get() = ModelFactoryFactory.createNetModelFactory().createCtrlModel()

    fun startUp(machineNO: String): Observable<Int> {
        // The fallback subscribes only after the BLE Observable signals an error. That BLE error
        // is passed to onUnsupportedThrow on the network call, so the helper receives the original
        // failure together with the network result.
        return bleCtrlModel.startUp(machineNO).onErrorResumeNext(Function { it ->
            netCtrlModel.startUp(machineNO).onUnsupportedThrow(it)
        })
    }

    fun shutdown(machineNO: String): Observable<Int> {
        return bleCtrlModel.shutdown(machineNO).onErrorResumeNext(Function { it ->
            netCtrlModel.shutdown(machineNO).onUnsupportedThrow(it)
        })
    }

    fun lock(machineNO: String): Observable<Int> {
        return bleCtrlModel.lock(machineNO).onErrorResumeNext(Function { it ->
            // BLE error code -3002 is passed on as is, without falling back to the network
            if (it is BleError && it.errCode == -3002) {
                Observable.error(it)
            } else {
                netCtrlModel.lock(machineNO).onUnsupportedThrow(it)
            }
        })
    }

    fun unlock(machineNO: String): Observable<Int> {
        return bleCtrlModel.unlock(machineNO).onErrorResumeNext(Function { it ->
            netCtrlModel.unlock(machineNO).onUnsupportedThrow(it)
        })
    }

    fun unlockSaddle(machineNO: String): Observable<Int> {
        return bleCtrlModel.unlockSaddle(machineNO).onErrorResumeNext(Function { it ->
            netCtrlModel.unlockSaddle(machineNO).onUnsupportedThrow(it)
        })
    }

    fun openHeadlight(machineNO: String): Observable<Int> {
        return bleCtrlModel.openHeadlight(machineNO).onErrorResumeNext(Function { it ->
            netCtrlModel.openHeadlight(machineNO).onUnsupportedThrow(it)
        })
    }

    fun closeHeadlight(machineNO: String): Observable<Int> {
        return bleCtrlModel.closeHeadlight(machineNO).onErrorResumeNext(Function { it ->
            netCtrlModel.closeHeadlight(machineNO).onUnsupportedThrow(it)
        })
    }

    fun findBike(machineNO: String): Observable<Int> {
        return bleCtrlModel.findBike(machineNO).onErrorResumeNext(Function {
            // This uses the same BLE-then-network pattern with the implicit it, which is the BLE
            // error.
            netCtrlModel.findBike(machineNO).onUnsupportedThrow(it)
        })
    }

}

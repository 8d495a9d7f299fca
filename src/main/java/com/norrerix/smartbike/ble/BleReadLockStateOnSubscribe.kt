/*
 * Requests a state refresh with TbitBle.update and answers whether the bike is locked. The result
 * callback reports only failure, as a BleError. On success the answer comes from the state
 * callback, which emits one Boolean and completes. Both callbacks return early once the subscriber
 * has disposed.
 */
package com.norrerix.smartbike.ble

import com.norrerix.smartbike.log.Logger
import com.norrerix.tbitblesdk.Bike.TbitBle
import com.norrerix.tbitblesdk.Bike.model.BikeState
import com.norrerix.tbitblesdk.Bike.services.command.callback.StateCallback
import com.norrerix.tbitblesdk.protocol.callback.ResultCallback

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class BleReadLockStateOnSubscribe : ObservableOnSubscribe<Boolean> {
    override fun subscribe(e: ObservableEmitter<Boolean>) {
        TbitBle.update(object : ResultCallback {
            override fun onResult(errorCode: Int) {
                Logger.i(this@BleReadLockStateOnSubscribe.javaClass.simpleName, "onResult: $errorCode")
                if (e.isDisposed) {
                    return
                }
                when (errorCode) {
                    // On success the lock state is delivered through the state callback
                    0 -> {
                    }
                    else -> {
                        e.onError(BleError(errorCode, "ble read lock state failed"))
                    }
                }
            }
        }, object : StateCallback {
            override fun onStateUpdated(state: BikeState?) {
                if (e.isDisposed) {
                    return
                }
                // Completing right after the single value makes any later state update a no-op,
                // because the emitter then reports disposed.
                e.onNext(isLock(state!!))
                e.onComplete()
            }
        })
    }

    // A non-zero first system state byte means the bike is locked
    private fun isLock(bikeState: BikeState) = (bikeState.systemState[0] != 0)
}

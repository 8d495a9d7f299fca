/*
 * Wraps TbitBle.unlock as an Observable: result 0 emits 0 and completes, and any other code fails
 * with a BleError carrying that code.
 */
package com.norrerix.smartbike.ble

import com.norrerix.smartbike.log.Logger
import com.norrerix.tbitblesdk.Bike.TbitBle
import com.norrerix.tbitblesdk.protocol.callback.ResultCallback

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class BleUnlockOnSubscribe : ObservableOnSubscribe<Int> {
    override fun subscribe(e: ObservableEmitter<Int>) {
        TbitBle.unlock(ResultCallback {
            Logger.i(javaClass.simpleName, "onResult: $it")
            // After disposal the result is only logged, and nothing is emitted.
            if (!e.isDisposed) {
                when (it) {
                    0 -> {
                        e.onNext(it)
                        e.onComplete()
                    }
                    else -> {
                        e.onError(BleError(it, "ble unlock failed"))
                    }
                }
            }
        })
    }
}

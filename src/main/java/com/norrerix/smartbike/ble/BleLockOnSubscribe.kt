/*
 * Runs TbitBle.lock and exposes its result as an observable. Code 0 is emitted and the stream
 * completes; any other code fails it with a BleError holding that code. Nothing is emitted once
 * the subscriber has disposed.
 */
package com.norrerix.smartbike.ble

import com.norrerix.smartbike.log.Logger
import com.norrerix.tbitblesdk.Bike.TbitBle
import com.norrerix.tbitblesdk.protocol.callback.ResultCallback

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class BleLockOnSubscribe : ObservableOnSubscribe<Int> {

    override fun subscribe(e: ObservableEmitter<Int>) {
        TbitBle.lock(object : ResultCallback {
            override fun onResult(errorCode: Int) {
                Logger.i(this@BleLockOnSubscribe.javaClass.simpleName, "onResult: $errorCode")
                if (e.isDisposed) {
                    return
                }
                when (errorCode) {
                    0 -> {
                        e.onNext(errorCode)
                        e.onComplete()
                    }
                    else -> e.onError(BleError(errorCode, "ble lock failed"))
                }
            }
        })
    }
}

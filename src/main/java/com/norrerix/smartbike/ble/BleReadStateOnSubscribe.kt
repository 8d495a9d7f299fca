/*
 * Wraps TbitBle.update as an Observable that emits one BikeState and then completes. The result
 * callback turns a nonzero code into a BleError, and the state callback delivers the state;
 * neither one emits after disposal.
 */
package com.norrerix.smartbike.ble

import com.norrerix.smartbike.log.Logger
import com.norrerix.tbitblesdk.Bike.TbitBle
import com.norrerix.tbitblesdk.Bike.model.BikeState
import com.norrerix.tbitblesdk.Bike.services.command.callback.StateCallback
import com.norrerix.tbitblesdk.protocol.callback.ResultCallback

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class BleReadStateOnSubscribe : ObservableOnSubscribe<BikeState> {
    override fun subscribe(e: ObservableEmitter<BikeState>) {
        TbitBle.update(
                ResultCallback {
                    Logger.i(javaClass.simpleName, "onResult: $it")
                    // On code 0 nothing happens here, because the state callback completes the
                    // stream.
                    if (!e.isDisposed && it != 0) {
                        e.onError(BleError(it, "ble read state failed"))
                    }
                },
                StateCallback {
                    if (!e.isDisposed) {
                        e.onNext(it)
                        e.onComplete()
                    }
                }
        )
    }
}

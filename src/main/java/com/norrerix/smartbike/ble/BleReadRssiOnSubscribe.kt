/*
 * Wraps TbitBle.readRssi as an Observable that emits one RSSI value and then completes. The result
 * callback turns a nonzero code into a BleError, and the RSSI callback emits the value; both skip
 * their work once the subscriber has disposed.
 */
package com.norrerix.smartbike.ble

import com.norrerix.smartbike.log.Logger
import com.norrerix.tbitblesdk.Bike.TbitBle
import com.norrerix.tbitblesdk.protocol.callback.ResultCallback
import com.norrerix.tbitblesdk.protocol.callback.RssiCallback

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class BleReadRssiOnSubscribe : ObservableOnSubscribe<Int> {
    override fun subscribe(e: ObservableEmitter<Int>) {
        TbitBle.readRssi(
                ResultCallback {
                    Logger.d(javaClass.simpleName, "onResult: $it")
                    // Code 0 is treated as success and leaves ending the stream to the RSSI
                    // callback.
                    if (!e.isDisposed && it != 0) {
                        e.onError(BleError(it, "ble read rssi failed"))
                    }
                },
                RssiCallback {
                    Logger.i("ddd", "rssi: $it")
                    if (!e.isDisposed) {
                        e.onNext(it)
                        e.onComplete()
                    }
                }
        )
    }

}

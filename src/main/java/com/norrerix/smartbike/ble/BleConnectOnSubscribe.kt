/*
 * Turns a TbitBle.connect call for the given machine number and secret key into an observable.
 * When the connection result is 0, it emits 0 and completes; any other code fails the stream with
 * a BleError holding that code.
 */
package com.norrerix.smartbike.ble

import com.norrerix.smartbike.log.Logger
import com.norrerix.tbitblesdk.Bike.TbitBle
import com.norrerix.tbitblesdk.Bike.model.BikeState
import com.norrerix.tbitblesdk.Bike.services.command.callback.StateCallback
import com.norrerix.tbitblesdk.protocol.callback.ResultCallback

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class BleConnectOnSubscribe(private val machineNO: String, private val secretKey: String) : ObservableOnSubscribe<Int> {

    override fun subscribe(e: ObservableEmitter<Int>) {
        TbitBle.connect(machineNO, secretKey, object : ResultCallback {
            override fun onResult(errorCode: Int) {
                Logger.i(this@BleConnectOnSubscribe.javaClass.simpleName, "onResult: $errorCode")
                // A disposed emitter means the subscriber is gone, so a late result is dropped.
                if (e.isDisposed) {
                    return
                }
                when (errorCode) {
                    0 -> {
                        e.onNext(errorCode)
                        e.onComplete()
                    }
                    else -> e.onError(BleError(errorCode, "ble connect failed"))
                }
            }
        }, object : StateCallback {
            // State updates pushed during or after connecting are ignored, so this stream reports
            // only the connect result.
            override fun onStateUpdated(state: BikeState?) {
            }
        })
    }
}

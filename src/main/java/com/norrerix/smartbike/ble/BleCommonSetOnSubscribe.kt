/*
 * Wraps one set command sent through TbitBle.commonCommand as an RxJava observable of Int, with
 * subclasses supplying the command id, key, optional value bytes and error message. Only the
 * result code decides the outcome: 0 is emitted and the stream completes, and any other code ends
 * the stream with a BleError carrying that code and errorMsg.
 */
package com.norrerix.smartbike.ble

import com.norrerix.smartbike.log.Logger
import com.norrerix.tbitblesdk.Bike.TbitBle
import com.norrerix.tbitblesdk.Bike.services.command.callback.SimpleCommonCallback
import com.norrerix.tbitblesdk.protocol.callback.ResultCallback

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

abstract class BleCommonSetOnSubscribe : ObservableOnSubscribe<Int> {

    override fun subscribe(e: ObservableEmitter<Int>) {
        TbitBle.commonCommand(commandId, key, value, SimpleCommonCallback(object : ResultCallback {
            override fun onResult(errorCode: Int) {
                Logger.i(this@BleCommonSetOnSubscribe.javaClass.simpleName, "onResult: $errorCode")
                // A result that arrives after disposal is ignored, so a cancelled subscriber
                // receives nothing.
                if (!e.isDisposed) {
                    when (errorCode) {
                        0 -> {
                            e.onNext(errorCode)
                            e.onComplete()
                        }
                        else -> e.onError(BleError(errorCode, errorMsg))
                    }
                }
            }
        }))
    }

    protected abstract val commandId: Byte
    protected abstract val key: Byte
    protected abstract val value: Array<out Byte>?
    protected abstract val errorMsg: String?
}

/*
 * Wraps one query command sent through TbitBle.commonCommand as an RxJava observable source.
 * Subclasses supply the command id, key, optional value bytes, an error message and a converter
 * from the reply packet to T. Two callbacks split the work: the result callback ends the stream
 * with a BleError on any non-zero code, and the packet callback emits the converted packet and
 * completes. Both check disposal first, so nothing reaches a subscriber that has gone.
 */
package com.norrerix.smartbike.ble

import android.util.Log

import com.norrerix.smartbike.log.Logger
import com.norrerix.tbitblesdk.Bike.TbitBle
import com.norrerix.tbitblesdk.protocol.Packet
import com.norrerix.tbitblesdk.protocol.callback.PacketCallback
import com.norrerix.tbitblesdk.protocol.callback.ResultCallback

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

abstract class BleCommonQueryOnSubscribe<T> : ObservableOnSubscribe<T> {

    override fun subscribe(e: ObservableEmitter<T>) {
        TbitBle.commonCommand(commandId, key, value, object : ResultCallback {
            override fun onResult(errorCode: Int) {
                Logger.i(this@BleCommonQueryOnSubscribe.javaClass.simpleName, "onResult: $errorCode")
                if (e.isDisposed) {
                    return
                }
                when (errorCode) {
                    // On success the result is delivered through the packet callback
                    0 -> {
                    }
                    else -> e.onError(BleError(errorCode, errorMsg))
                }
            }
        }, object : PacketCallback {
            override fun onPacketReceived(packet: Packet) {
                Log.i("ddd", "onPacketReceived: $packet")
                if (e.isDisposed) {
                    return
                }
                // Because onComplete follows at once, the emitter then reports disposed, so any
                // later packet is dropped and the stream carries at most one value.
                e.onNext(packetConvert(packet))
                e.onComplete()
            }
        })
    }

    protected abstract fun packetConvert(packet: Packet): T

    protected abstract val commandId: Byte
    protected abstract val key: Byte
    protected abstract val value: Array<Byte>?
    protected abstract val errorMsg: String?
}

/*
 * Reads the connected bike's Bluetooth signal strength, sending each request through a Publisher
 * built from readRssiImpl.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.ble.BleReadRssiOnSubscribe
import com.norrerix.smartbike.utils.Publisher
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.Unit

object ReadRssiModel{
    private val publisher = Publisher(true, ::readRssiImpl)

    fun readRssi(): Observable<Int> {
       return publisher.publish(Unit)
    }

    private fun readRssiImpl(unit : Unit): Observable<Int> {
        // subscribeOn starts BleReadRssiOnSubscribe on the Android main thread.
        return Observable.create(BleReadRssiOnSubscribe())
                .subscribeOn(AndroidSchedulers.mainThread())
    }
}

/*
 * Sends set command 0x03 with key 37, carrying the current time.
 */
package com.norrerix.smartbike.ble

import com.norrerix.tbitblesdk.bluetooth.util.ByteUtil

internal class BleSyncTimeOnSubscribe : BleCommonSetOnSubscribe() {
    override val commandId = 0x03.toByte()
    override val key = 37.toByte()
    // current time in seconds
    override val value: Array<out Byte>
        get() = ByteUtil.byteArrayToBoxed(ByteUtil.intToByte((System.currentTimeMillis() / 1000).toInt()))

    override val errorMsg = "ble sync time failed"
}

/*
 * Sends set command 0x03 with key 36 and the single value byte 0x01.
 */
package com.norrerix.smartbike.ble

internal class BleUnlockSaddleOnSubscribe : BleCommonSetOnSubscribe() {
    override val commandId = 0x03.toByte()
    override val key = 36.toByte()
    override val value = arrayOf(0x01.toByte())
    override val errorMsg = "ble unlock saddle failed"
}

/*
 * Sends set command 0x03 with key 1 and the single value byte 0x00.
 */
package com.norrerix.smartbike.ble

internal class BleUnsetDefenceOnSubscribe : BleCommonSetOnSubscribe() {
    override val commandId = 0x03.toByte()
    override val key = 1.toByte()
    override val value = arrayOf(0x00.toByte())
    override val errorMsg = "ble auto unlock failed"
}

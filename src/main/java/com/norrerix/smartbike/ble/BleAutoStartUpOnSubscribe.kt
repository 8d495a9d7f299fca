/*
 * Set command 3 with key 2, whose payload reuses commandId and so sends byte 3.
 */
package com.norrerix.smartbike.ble

class BleAutoStartUpOnSubscribe : BleCommonSetOnSubscribe() {

    override val commandId = 3.toByte()
    override val key = 2.toByte()
    override val value = arrayOf(commandId)
    override val errorMsg = "ble auto unlock failed"
}

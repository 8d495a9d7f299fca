/*
 * Set command 3 with key 1 and payload byte 5, with "ble auto lock failed" as its error message.
 */
package com.norrerix.smartbike.ble

class BleAutoLockOnSubscribe : BleCommonSetOnSubscribe() {

    override val commandId = 3.toByte()
    override val key = 1.toByte()
    override val value = arrayOf(5.toByte())
    override val errorMsg = "ble auto lock failed"
}

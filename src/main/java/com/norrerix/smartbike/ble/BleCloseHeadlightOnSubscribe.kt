/*
 * Set command 3 with key 15 and payload byte 0, with "ble close headlight failed" as its error
 * message.
 */
package com.norrerix.smartbike.ble

class BleCloseHeadlightOnSubscribe : BleCommonSetOnSubscribe() {

    override val commandId = 3.toByte()
    override val key = 15.toByte()
    override val value = arrayOf(0.toByte())
    override val errorMsg = "ble close headlight failed"
}

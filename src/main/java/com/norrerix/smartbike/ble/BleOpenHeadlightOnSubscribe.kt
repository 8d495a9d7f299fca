/*
 * A fixed set command sent through BleCommonSetOnSubscribe that differs from the others only in
 * its key and error message.
 */
package com.norrerix.smartbike.ble

class BleOpenHeadlightOnSubscribe : BleCommonSetOnSubscribe() {

    override val commandId: Byte = 3
    override val key: Byte = 15
    override val value: Array<Byte> = arrayOf(0x01)
    override val errorMsg: String = "ble open headlight failed"
}

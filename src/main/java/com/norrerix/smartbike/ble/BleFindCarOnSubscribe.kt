/*
 * A set command with a fixed command id, key and single-byte value that fails with its own
 * message.
 */
package com.norrerix.smartbike.ble

class BleFindCarOnSubscribe : BleCommonSetOnSubscribe() {

    override val commandId: Byte = 3
    override val key: Byte = 4
    override val value: Array<Byte> = arrayOf(0x01)
    override val errorMsg: String = "ble find car failed"
}

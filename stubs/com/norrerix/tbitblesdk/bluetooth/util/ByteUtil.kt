// Stand-in for the bike SDK's byte helpers (com.norrerix.tbitblesdk); numbers are big-endian.
package com.norrerix.tbitblesdk.bluetooth.util

object ByteUtil {
    @JvmStatic
    fun bytesToShort(bytes: ByteArray): Short =
            ((bytes[0].toInt() and 0xff shl 8) or (bytes[1].toInt() and 0xff)).toShort()

    @JvmStatic
    fun shortToByte(value: Short): ByteArray =
            byteArrayOf((value.toInt() shr 8).toByte(), value.toByte())

    @JvmStatic
    fun intToByte(value: Int): ByteArray =
            byteArrayOf((value shr 24).toByte(), (value shr 16).toByte(), (value shr 8).toByte(), value.toByte())

    @JvmStatic
    fun byteArrayToBoxed(bytes: ByteArray): Array<Byte> = bytes.toTypedArray()

    @JvmStatic
    fun byteArrayToUnBoxed(bytes: Array<out Byte>): ByteArray = bytes.toByteArray()

    /** A hex string, e.g. "0A1B", to its bytes. */
    @JvmStatic
    fun stringToBytes(hex: String): Array<Byte> =
            Array(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}

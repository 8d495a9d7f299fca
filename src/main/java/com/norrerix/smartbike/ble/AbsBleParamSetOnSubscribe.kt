/*
 * Sends a parameter set command (command 3, key 0xfd) with the ASCII bytes of getStringValue() as
 * payload, then converts the reply into the subclass's type. The first data entry of the reply is
 * decoded as ASCII and split into a "Y:" list and an "N:" list of comma-separated names. Both
 * lists reach onGetValue as a SetParamResult.
 */
package com.norrerix.smartbike.ble

import com.norrerix.smartbike.ble.bean.SetParamResult
import com.norrerix.tbitblesdk.bluetooth.util.ByteUtil
import com.norrerix.tbitblesdk.protocol.Packet
import java.nio.charset.Charset

abstract class AbsBleParamSetOnSubscribe<T> : BleCommonQueryOnSubscribe<T>() {

    private val charset: Charset = Charset.forName("ascii")

    override val commandId = 3.toByte()
    override val key = 0xfd.toByte()

    override val value: Array<Byte> get() {
        val stringValue = getStringValue()
        val bytes = stringValue.toByteArray(charset)
        return bytes.toTypedArray()
    }

    override fun packetConvert(packet: Packet): T {
        val value = getFirstValue(packet)
        val keyValues = parseKeys(value)
        return onGetValue(keyValues)
    }

    private fun getFirstValue(packet: Packet): ByteArray? {
        val packetValue = packet.packetValue
        val dataList = packetValue.data
        if (dataList.isNotEmpty()) {
            val data = dataList[0]
            return ByteUtil.byteArrayToUnBoxed(data.value)
        }
        return null
    }

    /**
     * 获取下发的参数值
     */
    abstract fun getStringValue(): String

    abstract fun onGetValue(result: SetParamResult): T

    /**
     * 读取的返回值：Y:ACC_2,LOCK_BIKE_MAX_VOLTAGE
     */
    private fun parseKeys(value: ByteArray?): SetParamResult {
        // A packet without data gives a null originResponse and empty lists.
        if (value == null) return SetParamResult(null, emptyList(), emptyList())
        val string = String(value, charset)
        val indexOfY = string.indexOf("Y:")
        val indexOfN = string.indexOf("N:")
        // This is the same section split as in the query variant. For
        // "Y:ACC_2,LOCK_BIKE_MAX_VOLTAGE", indexOfN is -1 and is dropped, which leaves [0, 29]. Y
        // is then the text from 2 to 29, and the N list stays empty.
        val indexList = listOf(indexOfY, indexOfN, string.length).filter { it >= 0 }.sorted()
        val yIndex = (0 until indexList.lastIndex).find { indexList[it] == indexOfY }
        val yString = yIndex?.run {
            string.substring(indexList[this] + 2, indexList[this + 1])
        }
        val nIndex = (0 until indexList.lastIndex).find { indexList[it] == indexOfN }
        val nString = nIndex?.run {
            string.substring(indexList[this] + 2, indexList[this + 1])
        }
        // Names in both lists are trimmed and upper-cased, and no key=value split is done here.
        val yValues: List<String> = yString?.split(",")?.map { it.trim().toUpperCase() } ?: emptyList()
        val nValues: List<String> = nString?.split(",")?.map { it.trim().toUpperCase() } ?: emptyList()
        return SetParamResult(string, yValues, nValues)
    }

}

/*
 * Sends a parameter query (command 4, key 0xfd) whose payload is the ASCII encoding of the
 * subclass's getStringValue(), then turns the reply into the subclass's type. packetConvert takes
 * the first data entry of the reply packet and decodes it as ASCII. It splits that text into a
 * "Y:" section of key=value pairs and an "N:" section of comma-separated names. The parsed
 * QueryParamResult goes to onGetValue, which subclasses implement to build T.
 */
package com.norrerix.smartbike.ble

import com.norrerix.smartbike.ble.bean.QueryParamResult
import com.norrerix.tbitblesdk.bluetooth.util.ByteUtil
import com.norrerix.tbitblesdk.protocol.Packet
import java.nio.charset.Charset

abstract class AbsBleParamQueryOnSubscribe<T> : BleCommonQueryOnSubscribe<T>() {

    private val charset: Charset = Charset.forName("ascii")

    override val commandId = 4.toByte()
    override val key = 0xfd.toByte()

    /**
     * Recomputed on every read, so getStringValue() runs each time the payload is taken.
     */
    override val value: Array<Byte> get() {
        val stringValue = getStringValue()
        val bytes = stringValue.toByteArray(charset)
        return bytes.toTypedArray()
    }

    override fun packetConvert(packet: Packet): T {
        val value = getFirstValue(packet)
        val keyValues = parseKeyValues(value)
        return onGetValue(keyValues)
    }

    private fun getFirstValue(packet: Packet): ByteArray? {
        val packetValue = packet.packetValue
        val dataList = packetValue.data
        // Only the first data entry is read. A packet with no data yields null, which becomes an
        // empty result with a null originResponse.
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

    abstract fun onGetValue(results: QueryParamResult): T


    private fun parseKeyValues(value: ByteArray?): QueryParamResult {
        if (value == null) return QueryParamResult(null, emptyMap(), emptyList())
        val string = String(value, charset)
        val indexOfY = string.indexOf("Y:")
        val indexOfN = string.indexOf("N:")
        // Absent markers (-1) are dropped and the string length closes the last section, so each
        // section runs from two past its marker to the next position, whichever marker comes
        // first. For "Y:A=1,B=2N:C" the list is [0, 9, 12], which gives "A=1,B=2" and "C".
        val indexList = listOf(indexOfY, indexOfN, string.length).filter { it >= 0 }.sorted()
        // The last index is excluded so the end-of-string entry is never taken as a section start.
        val yIndex = (0 until indexList.lastIndex).find { indexList[it] == indexOfY }
        val yString = yIndex?.run {
            string.substring(indexList[this] + 2, indexList[this + 1])
        }
        val nIndex = (0 until indexList.lastIndex).find { indexList[it] == indexOfN }
        val nString = nIndex?.run {
            string.substring(indexList[this] + 2, indexList[this + 1])
        }
        val yValues = parseKeyValue(yString)
        val failValues: List<String> = nString?.split(",")?.map { it.trim().toUpperCase() } ?: emptyList()
        // toMap keeps the last value when a key repeats.
        return QueryParamResult(string, yValues.toMap(), failValues)
    }

    /**
     * Values may themselves contain commas, so parts without "=" are joined back to the preceding key.
     */
    private fun parseKeyValue(response: String?): List<Pair<String, String>> {
        if (response == null) return emptyList()
        val splitResponse = response.split(",")
        val tempList = mutableListOf<String>()
        val valueParts: MutableList<String> = mutableListOf()
        var keyValue: String? = null
        splitResponse.forEach { s ->
            if (s.contains("=")) {
                keyValue?.let { k ->
                    valueParts.add(0, k)
                    tempList.add(valueParts.joinToString(","))
                }
                // Parts that come before the first key=value item are discarded here.
                valueParts.clear()
                keyValue = s
            } else {
                valueParts.add(s)
            }
        }
        keyValue?.let { k ->
            valueParts.add(0, k)
            tempList.add(valueParts.joinToString(","))
        }
        // Items with more than one "=" split into three or more parts and are dropped.
        return tempList.map { it.split("=") }.filter { it.size == 2 }.map { it[0].trim().toUpperCase() to it[1].trim() }
    }
}

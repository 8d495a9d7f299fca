// Stand-in for the bike SDK's packet (com.norrerix.tbitblesdk): a header with the system state byte and the command's data entries.
package com.norrerix.tbitblesdk.protocol

class Packet(val header: Header, val packetValue: PacketValue) {

    /** systemState, commandId, then key, length and value of each data entry. */
    fun toByteArray(): ByteArray {
        val bytes = mutableListOf(header.systemState, packetValue.commandId)
        packetValue.data.forEach {
            bytes.add(it.key)
            bytes.add(it.value.size.toByte())
            bytes.addAll(it.value)
        }
        return bytes.toByteArray()
    }

    override fun toString(): String =
            "Packet(" + toByteArray().joinToString(" ") { String.format("%02X", it) } + ")"
}

class Header(val systemState: Byte)

class PacketValue(val commandId: Byte, val data: List<Data>)

class Data(val key: Byte, val value: Array<Byte>)

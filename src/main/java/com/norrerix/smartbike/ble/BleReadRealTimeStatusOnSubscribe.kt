/*
 * Turns the reply to a real-time-status query into a RealTimeStatus: the BleCommonQueryOnSubscribe
 * base sends command 0x04 with key 50 and no value, then hands the reply packet to packetConvert.
 * Decoding works on the bytes of the first data entry, and a length check before each field group
 * returns early, so a shorter payload yields an object with only its leading fields set. The lock,
 * start and power flags come from the packet header's system-state byte rather than from the
 * payload.
 */
package com.norrerix.smartbike.ble

import com.norrerix.smartbike.bean.RealTimeStatus
import com.norrerix.tbitblesdk.bluetooth.util.ByteUtil
import com.norrerix.tbitblesdk.protocol.Packet

internal class BleReadRealTimeStatusOnSubscribe : BleCommonQueryOnSubscribe<RealTimeStatus>() {
    override val commandId = 0x04.toByte()
    override val key = 50.toByte()
    override val value: Nothing? = null
    override val errorMsg = "read real-time status failed"

    override fun packetConvert(packet: Packet): RealTimeStatus {
        val realTimeStatus = RealTimeStatus()
        // If the packet has no value, no data or an empty data list, the block is skipped and an
        // all-default RealTimeStatus is returned.
        packet.packetValue?.data?.getOrNull(0)?.value?.let {

            realTimeStatus.gear = it.getOrNull(0)?.toInt()?.and(0xff)

            // Because let is inline, each return exits packetConvert itself, and every field after
            // the cut stays unset.
            if (it.size < 3) return realTimeStatus
            // Each two-byte field is masked to unsigned and divided by ten, so bytes decoding to
            // 365 give 36.5f.
            realTimeStatus.voltage = (ByteUtil.bytesToShort(it.copyOfRange(1, 3).toByteArray()).toInt() and 0xffff) / 10f

            if (it.size < 5) return realTimeStatus
            realTimeStatus.singleMileage = (ByteUtil.bytesToShort(it.copyOfRange(3, 5).toByteArray()).toInt() and 0xffff) / 10f

            if (it.size < 9) return realTimeStatus
            // Bytes 5 and 6 are not read; total mileage takes bytes 7 and 8.
            realTimeStatus.totalMileage = (ByteUtil.bytesToShort(it.copyOfRange(7, 9).toByteArray()).toInt() and 0xffff) / 10f

            if (it.size < 13) return realTimeStatus
            realTimeStatus.averageSpeed = (ByteUtil.bytesToShort(it.copyOfRange(11, 13).toByteArray()).toInt() and 0xffff) / 10f

            if (it.size < 17) return realTimeStatus
            realTimeStatus.speed = (ByteUtil.bytesToShort(it.copyOfRange(15, 17).toByteArray()).toInt() and 0xffff) / 10f

            if (it.size < 21) return realTimeStatus
            realTimeStatus.maxSpeed = (ByteUtil.bytesToShort(it.copyOfRange(19, 21).toByteArray()).toInt() and 0xffff) / 10f

            if (it.size < 25) return realTimeStatus
            realTimeStatus.rideTime = ByteUtil.bytesToShort(it.copyOfRange(23, 25).toByteArray()).toInt() and 0xffff

            // getOrNull leaves these null when the payload ends before index 25 or 26.
            realTimeStatus.powerRemain = it.getOrNull(25)?.toInt()?.and(0xff)

            realTimeStatus.mileageRemain = it.getOrNull(26)?.toInt()?.and(0xff)

            // These flags are set only when the payload has at least 25 bytes. start is true only
            // when bit 0 is clear and bit 3 is set, and power is false only when bits 4 and 5 are
            // both set.
            packet.header.systemState.let { sysState ->
                realTimeStatus.lock = sysState.get(0)
                realTimeStatus.start = ((!sysState.get(0)) and sysState.get(3))
                realTimeStatus.power = (!(sysState.get(4) and sysState.get(5)))
            }
            // A missing byte 27 counts as 0, so headlight is false.
            realTimeStatus.headlight = (it.getOrNull(27) ?: 0.toByte()).get(4)
        }

        return realTimeStatus
    }

    /**
     * Bit 0 is the least significant, so 0x10.get(4) is true and 0x10.get(0) is false.
     */
    private fun Byte.get(i: Int): Boolean {
        return ((1 shl i) and this.toInt()) == (1 shl i)
    }
}

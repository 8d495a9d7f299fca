/*
 * Queries the vehicle state over BLE with command 0x04, key 0x33 and no value, and turns the reply
 * into a VehicleState. Parsing starts from the cached state for machineNO, or a new one,
 * overwrites the fields from the first data item and saves the result back to the cache.
 */
package com.norrerix.smartbike.ble

import com.norrerix.smartbike.bean.VehicleState
import com.norrerix.smartbike.mvp.model.CacheModel
import com.norrerix.tbitblesdk.protocol.Packet

class WP100BleReadStateOnSubscribe(private val machineNO: String) : BleCommonQueryOnSubscribe<VehicleState>() {
    override val commandId: Byte get() {
        return 0x04
    }

    override val key: Byte get() {
        return 0x33
    }

    override val value = null

    override val errorMsg = "WP100 read state failed"

    override fun packetConvert(packet: Packet): VehicleState {
        val vehicleState = CacheModel.getVehicleState(machineNO)?: VehicleState()
        // With no data item the cached or new state is returned without saving.
        val bytes = packet.packetValue?.data?.getOrNull(0)?.value?: return vehicleState
        // Bit 1 of byte 6 is lock and bit 0 is power, e.g. 0x02 gives lock true and power false; a
        // missing byte 6 reads as locked and unpowered.
        vehicleState.lock = bytes.getOrNull(6)?.let { it.get(1) }?: true
        vehicleState.power = bytes.getOrNull(6)?.let { it.get(0) }?: false
        // Derived, so start is true only for an unlocked, powered bike.
        vehicleState.start = !vehicleState.lock && vehicleState.power
        vehicleState.powerRemain = bytes.getOrNull(7).toString()
        vehicleState.mileageRemain = bytes.getOrNull(8).toString()
        CacheModel.saveVehicleState(machineNO, vehicleState)
        return vehicleState
    }

    // true if bit `num` is set
    private fun Byte.get(num: Int)
            = 1 shl num == toInt() and (1 shl num)
}

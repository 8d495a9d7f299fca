/*
 * Groups a BLE service UUID with its RX, TX and notify-descriptor UUIDs.
 */
package tbit.com.bleperipheral.ble

import java.util.UUID

data class Uuid(
        val SPS_SERVICE_UUID: UUID,
        val SPS_RX_UUID: UUID,
        val SPS_TX_UUID: UUID,
        val SPS_NOTIFY_DESCRIPTOR: UUID
)

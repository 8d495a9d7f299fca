// Stand-in only (no SDK counterpart): the in-memory bikes that TbitBle talks to; a test or the start registers each bike with its key.
package com.norrerix.tbitblesdk.Bike

import com.norrerix.tbitblesdk.Bike.model.BikeState
import com.norrerix.tbitblesdk.bluetooth.util.ByteUtil
import java.nio.ByteBuffer

object BikeRegistry {
    private val bikes = HashMap<String, VirtualBike>()

    /** secretKey is the hex key the server hands to the app for this bike. */
    @JvmStatic
    fun register(machineNo: String, secretKey: String): VirtualBike =
            VirtualBike(machineNo, secretKey).also { bikes[machineNo] = it }

    @JvmStatic
    fun find(machineNo: String): VirtualBike? = bikes[machineNo]

    @JvmStatic
    fun clear() {
        bikes.clear()
        TbitBle.disConnect()
    }
}

/** One bike: its state, what the app last wrote to it, and the values its status reports. */
class VirtualBike(val machineNo: String, secretKey: String) {
    internal val keyBytes = ByteUtil.byteArrayToUnBoxed(ByteUtil.stringToBytes(secretKey))
    /** false: the bike cannot be found, and a connection to it drops. */
    var inRange = true
    var rssi = -60
    var locked = true
    var started = false
    /** false when the power is cut. */
    var powered = true
    var headlight = false
    /** millivolts */
    var battery = 48500
    /** Parameters the bike knows, by name; a query or set of any other name fails for that name. */
    val params = LinkedHashMap<String, String>()
    var bellRings = 0
    var saddleUnlocks = 0
    /** Seconds since the epoch, as last synced by the app (0: never). */
    var clock = 0
    var batteryPlan = ByteArray(0)
    var gear = 1
    /** km/h; the bike refuses to lock while it is above 0. */
    var speed = 0f
    var averageSpeed = 0f
    var maxSpeed = 0f
    var singleMileage = 0f
    var totalMileage = 0f
    var rideTime = 0
    var powerRemain = 100
    var mileageRemain = 50

    /** Pushes the status to the app as the bike does while connected. */
    fun upload() = TbitBle.upload(this)

    internal fun lock(): Int {
        if (speed > 0) return -3002
        locked = true
        started = false
        return 0
    }

    internal fun startUp(): Int {
        locked = false
        started = true
        return 0
    }

    internal fun systemState(): Byte {
        var state = 0
        if (locked) state = state or 1
        if (started) state = state or (1 shl 3)
        if (!powered) state = state or (3 shl 4)
        return state.toByte()
    }

    internal fun state() = BikeState(IntArray(8) { (systemState().toInt() shr it) and 1 }, battery)

    /** Command 0x03 sets, 0x04 queries; returns the result code and the reply data. */
    internal fun execute(commandId: Int, key: Int, value: ByteArray): Pair<Int, ByteArray> {
        val first = value.firstOrNull()?.toInt()
        val none = ByteArray(0)
        return when (commandId shl 8 or key) {
            0x0301 -> when (first) {
                0 -> { locked = false; 0 to none }
                5 -> lock() to none
                else -> -3001 to none
            }
            0x0302 -> (if (first == 3) startUp() else -3001) to none
            0x0304 -> { bellRings++; 0 to none }
            0x030F -> { headlight = first == 1; 0 to none }
            0x0324 -> { saddleUnlocks++; 0 to none }
            0x0325 -> { clock = ByteBuffer.wrap(value).int; 0 to none }
            0x032A -> { batteryPlan = value; 0 to none }
            0x03FD -> 0 to setParams(String(value, Charsets.US_ASCII)).toByteArray(Charsets.US_ASCII)
            0x04FD -> 0 to queryParams(String(value, Charsets.US_ASCII)).toByteArray(Charsets.US_ASCII)
            0x0432 -> 0 to realTimeStatus()
            0x0433 -> 0 to byteArrayOf(0, 0, 0, 0, 0, 0, ((if (locked) 2 else 0) or (if (started) 1 else 0)).toByte(),
                    powerRemain.toByte(), mileageRemain.toByte())
            else -> -3001 to none
        }
    }

    /** "K1;K2" answers "N:unknown,…,Y:K=v,…" (the failed names first). */
    private fun queryParams(request: String): String {
        val (known, unknown) = request.split(";").partition { params.containsKey(it) }
        return listOf("N:" to unknown.joinToString(","), "Y:" to known.joinToString(",") { "$it=${params[it]}" })
                .filter { it.second.isNotEmpty() }.joinToString(",") { it.first + it.second }
    }

    /** "K=v;K=v" stores the known names and answers "Y:accepted,…,N:refused,…". */
    private fun setParams(request: String): String {
        val pairs = request.split(";").map { it.substringBefore("=") to it.substringAfter("=") }
        val (known, unknown) = pairs.partition { params.containsKey(it.first) }
        known.forEach { params[it.first] = it.second }
        return listOf("Y:" to known.joinToString(",") { it.first }, "N:" to unknown.joinToString(",") { it.first })
                .filter { it.second.isNotEmpty() }.joinToString(",") { it.first + it.second }
    }

    /** 28 bytes: gear, then tenths of volt, trip, total, average, current and top speed, ride time, remains, lights. */
    private fun realTimeStatus(): ByteArray {
        val buffer = ByteBuffer.allocate(28)
        buffer.put(gear.toByte())
        buffer.putShort(1, (battery / 100).toShort())
        buffer.putShort(3, (singleMileage * 10).toInt().toShort())
        buffer.putShort(7, (totalMileage * 10).toInt().toShort())
        buffer.putShort(11, (averageSpeed * 10).toInt().toShort())
        buffer.putShort(15, (speed * 10).toInt().toShort())
        buffer.putShort(19, (maxSpeed * 10).toInt().toShort())
        buffer.putShort(23, rideTime.toShort())
        buffer.put(25, powerRemain.toByte())
        buffer.put(26, mileageRemain.toByte())
        buffer.put(27, (if (headlight) 1 shl 4 else 0).toByte())
        return buffer.array()
    }
}

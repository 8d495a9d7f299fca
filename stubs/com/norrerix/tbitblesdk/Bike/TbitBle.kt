// Stand-in for the bike's Bluetooth SDK (com.norrerix.tbitblesdk): commands go to the in-memory bikes of BikeRegistry instead of a radio.
package com.norrerix.tbitblesdk.Bike

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.norrerix.tbitblesdk.Bike.services.command.callback.SimpleCommonCallback
import com.norrerix.tbitblesdk.Bike.services.command.callback.StateCallback
import com.norrerix.tbitblesdk.protocol.Data
import com.norrerix.tbitblesdk.protocol.Header
import com.norrerix.tbitblesdk.protocol.Packet
import com.norrerix.tbitblesdk.protocol.PacketValue
import com.norrerix.tbitblesdk.protocol.ProtocolAdapter
import com.norrerix.tbitblesdk.protocol.callback.PacketCallback
import com.norrerix.tbitblesdk.protocol.callback.ResultCallback
import com.norrerix.tbitblesdk.protocol.callback.RssiCallback

/**
 * Results arrive on the main looper, as Bluetooth callbacks would. Error codes: -1 not initialised,
 * -1004 not connected, -2002 bike not found or out of range, -8001 wrong key, -3001 unknown
 * command, -3002 bike moving.
 */
object TbitBle {
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val token = Any()
    private var protocolAdapter: ProtocolAdapter? = null
    private var uploadDataCallback: ((Packet) -> Unit)? = null
    private var debugListener: ((String) -> Unit)? = null
    /** The bike of the last successful connect, until disConnect. */
    private var bike: VirtualBike? = null

    @JvmStatic
    fun initialize(context: Context, adapter: ProtocolAdapter) {
        protocolAdapter = adapter
    }

    @JvmStatic
    fun setUploadDataCallback(callback: (Packet) -> Unit) {
        uploadDataCallback = callback
    }

    @JvmStatic
    fun setDebugListener(listener: (String) -> Unit) {
        debugListener = listener
    }

    @JvmStatic
    fun connect(machineNo: String, secretKey: String, resultCallback: ResultCallback, stateCallback: StateCallback) {
        val adapter = protocolAdapter
        val found = BikeRegistry.find(machineNo)
        val code = when {
            adapter == null -> -1
            found == null || !found.inRange -> -2002
            !adapter.encodeKey(secretKey).contentEquals(found.keyBytes) -> -8001
            else -> 0
        }
        bike = if (code == 0) found else null
        debug("connect $machineNo: $code")
        post {
            resultCallback.onResult(code)
            if (code == 0) stateCallback.onStateUpdated(found!!.state())
        }
    }

    @JvmStatic
    fun isConnected(): Boolean = bike?.inRange == true

    @JvmStatic
    fun disConnect() {
        bike = null
    }

    @JvmStatic
    fun cancelAllCommand() {
        handler.removeCallbacksAndMessages(token)
    }

    @JvmStatic
    fun update(resultCallback: ResultCallback, stateCallback: StateCallback) =
            run("update", resultCallback, { 0 }) { stateCallback.onStateUpdated(it.state()) }

    @JvmStatic
    fun lock(resultCallback: ResultCallback) = run("lock", resultCallback, { it.lock() })

    @JvmStatic
    fun unlock(resultCallback: ResultCallback) = run("unlock", resultCallback, { it.startUp() })

    @JvmStatic
    fun readRssi(resultCallback: ResultCallback, rssiCallback: RssiCallback) =
            run("readRssi", resultCallback, { 0 }) { rssiCallback.onRssiReceived(it.rssi) }

    /** A query: the answer comes as a packet after result 0. */
    @JvmStatic
    fun commonCommand(commandId: Byte, key: Byte, value: Array<out Byte>?, resultCallback: ResultCallback, packetCallback: PacketCallback) {
        var reply = ByteArray(0)
        run("command $commandId/$key", resultCallback, { bike ->
            bike.execute(commandId.toInt() and 0xff, key.toInt() and 0xff, value?.toByteArray() ?: ByteArray(0))
                    .also { reply = it.second }.first
        }) { packetCallback.onPacketReceived(packet(it, commandId, key, reply)) }
    }

    /** A set command: only the result code is reported. */
    @JvmStatic
    fun commonCommand(commandId: Byte, key: Byte, value: Array<out Byte>?, callback: SimpleCommonCallback) =
            commonCommand(commandId, key, value, callback.resultCallback, PacketCallback { })

    /** Sends the bike's status (command 0x04, key 50) through the upload callback, as a connected bike pushes it. */
    internal fun upload(from: VirtualBike) {
        if (bike !== from || !isConnected()) return
        val packet = packet(from, 0x04, 50, from.execute(0x04, 50, ByteArray(0)).second)
        debug("upload ${from.machineNo}")
        post { uploadDataCallback?.invoke(packet) }
    }

    private fun packet(bike: VirtualBike, commandId: Byte, key: Byte, reply: ByteArray) =
            Packet(Header(bike.systemState()), PacketValue(commandId, listOf(Data(key, reply.toTypedArray()))))

    private fun run(name: String, resultCallback: ResultCallback, action: (VirtualBike) -> Int, answer: (VirtualBike) -> Unit = {}) {
        val connected = bike?.takeIf { isConnected() }
        val code = if (connected == null) -1004 else action(connected)
        debug("$name: $code")
        post {
            resultCallback.onResult(code)
            if (code == 0) answer(connected!!)
        }
    }

    private fun debug(message: String) {
        debugListener?.invoke(message)
    }

    private fun post(action: () -> Unit) {
        handler.postAtTime(Runnable { action() }, token, SystemClock.uptimeMillis())
    }
}

// Stand-in for the bike SDK's protocol callbacks (com.norrerix.tbitblesdk), written from the app's call sites.
package com.norrerix.tbitblesdk.protocol.callback

import com.norrerix.tbitblesdk.protocol.Packet

/** Result of a command: 0 is success, any other value an error code. */
fun interface ResultCallback {
    fun onResult(errorCode: Int)
}

/** The answer packet of a query. */
fun interface PacketCallback {
    fun onPacketReceived(packet: Packet)
}

fun interface RssiCallback {
    fun onRssiReceived(rssi: Int)
}

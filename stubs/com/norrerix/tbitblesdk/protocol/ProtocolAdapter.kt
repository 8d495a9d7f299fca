// Stand-in for the bike SDK's protocol adapter (com.norrerix.tbitblesdk), the type TbitBle.initialize takes.
package com.norrerix.tbitblesdk.protocol

/** Turns the secret key handed to connect into the key bytes the bike checks. */
interface ProtocolAdapter {
    fun encodeKey(secretKey: String): ByteArray
}

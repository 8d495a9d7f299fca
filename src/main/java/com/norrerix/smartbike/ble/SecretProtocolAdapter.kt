package com.norrerix.smartbike.ble

import com.norrerix.tbitblesdk.bluetooth.util.ByteUtil
import com.norrerix.tbitblesdk.protocol.ProtocolAdapter

/**
 * The bike checks its key as bytes: the hex key the server sends (SecretMsg.secret), decoded.
 */
class SecretProtocolAdapter : ProtocolAdapter {
    override fun encodeKey(secretKey: String): ByteArray =
            ByteUtil.byteArrayToUnBoxed(ByteUtil.stringToBytes(secretKey))
}

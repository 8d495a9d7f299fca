/*
 * MD5 digests of byte arrays, either as the raw 16 bytes or as 32 hex characters. Each call gets
 * its own MessageDigest instance.
 */
package com.norrerix.smartbike.utils

import java.security.MessageDigest

object EncryptUtils {

    fun encryptMD5(data: ByteArray): ByteArray = MessageDigest.getInstance("MD5").digest(data)

    /**
     * The MD5 digest as upper-case hex.
     */
    fun encryptMD5ToString(data: ByteArray): String =
            encryptMD5(data).joinToString("") { String.format("%02X", it) }
}

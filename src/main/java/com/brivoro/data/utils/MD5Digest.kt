package com.brivoro.data.utils

import java.security.MessageDigest

/**
 * MD5 of a password, as 32 lower-case hex digits.
 */
object MD5Digest {
    @JvmStatic
    fun encodeByMD5(str: String): String? {
        val digest = MessageDigest.getInstance("MD5").digest(str.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02x", it) }
    }
}

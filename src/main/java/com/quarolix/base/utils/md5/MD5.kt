package com.quarolix.base.utils.md5

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object MD5 {
    /** Lower-case hex MD5 of the UTF-8 bytes of s. */
    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun getStringMD5(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}

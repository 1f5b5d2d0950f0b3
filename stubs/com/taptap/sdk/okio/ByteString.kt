// Stand-in for the okio ByteString that the TapTap SDK ships shaded (com.taptap.sdk.okio); only the
// digest the compliance module uses, on java.security. toString() gives the lowercase hex.
package com.taptap.sdk.okio

import java.nio.charset.Charset
import java.security.MessageDigest

class ByteString(private val data: ByteArray) {
    fun md5() = ByteString(MessageDigest.getInstance("MD5").digest(data))

    override fun toString() = data.joinToString("") { "%02x".format(it) }

    companion object {
        fun String.encode(charset: Charset = Charsets.UTF_8) = ByteString(toByteArray(charset))
    }
}

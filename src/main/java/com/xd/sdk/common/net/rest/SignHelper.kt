package com.xd.sdk.common.net.rest

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Request signing. createToken makes the MAC Authorization header of OAuth 2.0 MAC access
 * authentication: the request's time, a nonce, method, path with query, host and port, one per
 * line, signed with HMAC-SHA1 under the token's macKey.
 */
object SignHelper {

    private val random = SecureRandom()

    /**
     * MAC id="kid",ts="seconds",nonce="...",mac="base64". ts is in ms. Throws
     * IllegalArgumentException when kid or macKey is empty.
     */
    @JvmStatic
    fun createToken(method: String, uri: String, host: String, port: Int, kid: String?, macKey: String?, ts: Long): String {
        require(!kid.isNullOrEmpty()) { "sign error: kid is empty" }
        require(!macKey.isNullOrEmpty()) { "sign error: mac key is empty" }
        val seconds = (ts / 1000).toString()
        val nonce = randomNonce()
        val normalized = "$seconds\n$nonce\n${method.uppercase()}\n$uri\n${host.lowercase()}\n$port\n\n"
        val mac = Base64.encodeToString(hmacSha1(macKey, normalized), Base64.NO_WRAP)
        return "MAC id=\"$kid\",ts=\"$seconds\",nonce=\"$nonce\",mac=\"$mac\""
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    @JvmStatic
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    private fun hmacSha1(key: String, text: String): ByteArray {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA1"))
        return mac.doFinal(text.toByteArray(Charsets.UTF_8))
    }

    private fun randomNonce(): String {
        val bytes = ByteArray(8)
        random.nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }
}

package com.ellebex.agent.auth

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs gateway requests: HMAC-SHA256, keyed with the device's signing secret, over
 * "timestamp\nnonce\n" followed by the exact body bytes sent. The result is lowercase hex and
 * travels as X-Signature; the gateway recomputes it from X-Timestamp, X-Nonce and the body.
 */
object RequestSigner {
    private const val ALGORITHM = "HmacSHA256"

    fun sign(secret: String, timestamp: String, nonce: String, body: ByteArray): String {
        val mac = Mac.getInstance(ALGORITHM)
        mac.init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), ALGORITHM))
        mac.update("$timestamp\n$nonce\n".toByteArray(Charsets.UTF_8))
        return mac.doFinal(body).joinToString("") { "%02x".format(it) }
    }
}

package com.ellebex.agent

import com.ellebex.agent.storage.DeviceConfig
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * A local HTTP gateway for tests: checks the device key and (independently of the app's signer)
 * the HMAC signature, answers each call; `forcedCode` makes every call fail with that code.
 */
class TestGateway(
    private val allowedMethods: List<String> = listOf("BKASH_PAYMENT", "NAGAD_PAYMENT"),
) : Dispatcher() {
    val server = MockWebServer().also { it.dispatcher = this; it.start() }
    /**
     * The server's root URL ends in a slash, and it is trimmed off here.
     */
    val url: String get() = server.url("/").toString().trimEnd('/')
    val deliveredBodies = mutableListOf<String>()
    /** Event entries (JSON objects) the status batch answers with. */
    val statusEvents = mutableListOf<String>()
    var forcedCode: Int? = null

    /**
     * Any other device key makes every call except health answer 401.
     */
    fun config(deviceKey: String = DEVICE_KEY) = DeviceConfig(url, "DEV1", deviceKey, SECRET, "instance-1")

    override fun dispatch(request: RecordedRequest): MockResponse {
        // This answer is given before the body is read and before the key check, so with
        // forcedCode set even health fails.
        forcedCode?.let { return MockResponse().setResponseCode(it) }
        // The body is read once here and passed on, because reading the recorded body buffer uses
        // it up.
        val body = request.body.readByteArray()
        if (request.path != "/v1/health" && request.getHeader("X-Device-Key") != DEVICE_KEY) return json(401, "{}")
        return when (request.path) {
            "/v1/health" -> json(200, """{"status":"ok"}""")
            "/v1/devices/validate" ->
                json(200, """{"valid":true,"allowedPaymentMethods":[${allowedMethods.joinToString(",") { "\"$it\"" }}]}""")
            "/v1/sms-events/incoming" -> if (!signed(request, body)) json(401, "{}") else {
                deliveredBodies += String(body)
                // Ids follow the number of accepted deliveries: the first is "evt_1", the second
                // "evt_2". Unsigned deliveries are answered 401 and do not count.
                json(200, """{"id":"evt_${deliveredBodies.size}","status":"RECEIVED","queued":true,"duplicate":false}""")
            }
            "/v1/sms-events/status-batch" ->
                if (!signed(request, body)) json(401, "{}") else json(200, """{"events":[${statusEvents.joinToString(",")}]}""")
            else -> json(404, "{}")
        }
    }

    /**
     * Computes HMAC-SHA256, keyed with SECRET, over the timestamp header, a newline, the nonce
     * header, a newline, and then the raw body. It compares the lowercase hex result exactly, so
     * uppercase hex or a missing header fails.
     */
    private fun signed(request: RecordedRequest, body: ByteArray): Boolean {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(SECRET.toByteArray(), "HmacSHA256")) }
        mac.update("${request.getHeader("X-Timestamp")}\n${request.getHeader("X-Nonce")}\n".toByteArray())
        val expected = mac.doFinal(body).joinToString("") { "%02x".format(it) }
        return expected == request.getHeader("X-Signature")
    }

    private fun json(code: Int, body: String) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)

    companion object {
        const val DEVICE_KEY = "KEY-0123456789"
        const val SECRET = "SECRET1"
    }
}

/*
 * Sends the device's SMS events, status queries, configuration checks and health probes to the
 * gateway backend, and turns each HTTP outcome into a typed result. Every request is built by hand
 * from DeviceConfig. The two delivery calls are JSON POSTs signed through RequestSigner.
 * Validation is a POST without a signature, and the health probe is a plain GET. Two OkHttp
 * clients are kept: the general one with longer timeouts, and a monitor one that
 * checkServerConnection uses for both of its calls, health first and validation second. All the
 * HTTP calls are synchronous and block the caller until they finish or time out.
 */
package com.ellebex.agent.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import com.ellebex.agent.auth.RequestSigner
import com.ellebex.agent.storage.DeviceConfig
import com.squareup.moshi.Moshi
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.time.Instant
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Low-level HTTP client for the SMS gateway backend.
 *
 *  • Adds the signing + identity headers to delivery and status requests.
 *  • Serialises the payload to JSON via Moshi.
 *  • Classifies every outcome into a success, permanent error or transient error result.
 *  • Never throws — exceptions are caught and returned as error results.
 */
@Singleton
class SmsApiClient @Inject constructor(
    @ApplicationContext private val context: Context,
    private val moshi: Moshi,
) {
    /**
     * General client for delivery, status and plain validation: up to 10 s to connect and 20 s
     * between reads, and no overall call limit.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(CONNECT_TIMEOUT_S, TimeUnit.SECONDS)
        .readTimeout(READ_TIMEOUT_S, TimeUnit.SECONDS)
        .build()

    /**
     * Probe client: 6 s to connect, 6 s between reads, and callTimeout caps the whole call at 6 +
     * 2 = 8 s, so a slow backend can't hold a connection check longer than that.
     */
    private val monitorClient = OkHttpClient.Builder()
        .connectTimeout(MONITOR_TIMEOUT_S, TimeUnit.SECONDS)
        .readTimeout(MONITOR_TIMEOUT_S, TimeUnit.SECONDS)
        .callTimeout(MONITOR_TIMEOUT_S + 2L, TimeUnit.SECONDS)
        .build()

    /**
     * Adapters are built on first use rather than at injection, and then reused for every later
     * call on this singleton.
     */
    private val payloadAdapter by lazy { moshi.adapter(SmsPayload::class.java) }
    private val validationAdapter by lazy { moshi.adapter(DeviceValidationPayload::class.java) }
    private val validationResponseAdapter by lazy { moshi.adapter(DeviceValidationResponsePayload::class.java) }
    private val ingestionResponseAdapter by lazy { moshi.adapter(SmsIngestionResponsePayload::class.java) }
    private val statusBatchPayloadAdapter by lazy { moshi.adapter(SmsStatusBatchPayload::class.java) }
    private val statusBatchResponseAdapter by lazy { moshi.adapter(SmsStatusBatchResponsePayload::class.java) }

    // ── Payload delivery ──────────────────────────────────────────────────────

    /**
     * Sends [payload] to the backend and returns a [DeliveryResult].
     * [config] provides the base URL, signing secret, and device key.
     * This method blocks the calling thread — always call from a worker or IO context.
     */
    fun deliver(config: DeviceConfig, payload: SmsPayload): DeliveryResult {
        // The JSON is turned into bytes once, and those exact bytes are both signed and sent.
        // Serialising again after signing could change the bytes and break the signature check.
        val jsonBody  = payloadAdapter.toJson(payload)
        val bodyBytes = jsonBody.toByteArray(Charsets.UTF_8)

        // Timestamp is ISO-8601 text in UTC. A fresh random nonce is made for each call, so two
        // identical payloads still get distinct signatures.
        val timestamp = Instant.now().toString()
        val nonce     = UUID.randomUUID().toString()
        // The signature covers the timestamp, the nonce and the body bytes. The same timestamp and
        // nonce strings must go out in the X-Timestamp and X-Nonce headers below.
        val signature = RequestSigner.sign(config.signingSecret, timestamp, nonce, bodyBytes)

        val requestBody = bodyBytes.toRequestBody(JSON_MEDIA_TYPE)

        // The path is joined to config.baseUrl by plain string concatenation, with no slash added
        // or removed.
        val url = config.baseUrl + INGESTION_PATH
        return try {
            // Request.Builder.url throws IllegalArgumentException for a URL it can't parse, which
            // is why this sits inside the try and has its own catch.
            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .header("X-Device-Key", config.deviceKey)
                .header("X-Client-Instance-Id", config.clientInstanceId)
                .header("X-Timestamp", timestamp)
                .header("X-Nonce", nonce)
                .header("X-Signature", signature)
                .header("Content-Type", "application/json")
                .build()
            // use closes the response on every branch, including when body parsing throws.
            client.newCall(request).execute().use { response ->
                Log.i(TAG, "POST $url → HTTP ${response.code}")
                when {
                    response.isSuccessful -> {
                        // A missing body becomes an empty string. Text that is not valid JSON
                        // makes Moshi throw, and that exception is handled by the catch blocks
                        // below rather than here.
                        val body = response.body?.string().orEmpty()
                        val ingestion = ingestionResponseAdapter.fromJson(body)
                        // A 2xx reply that parses to null or has a blank id or status is still a
                        // PermanentError. Retrying would get the same reply.
                        if (ingestion == null || ingestion.id.isBlank() || ingestion.status.isBlank()) {
                            DeliveryResult.PermanentError(
                                message  = "Invalid ingestion response",
                                httpCode = response.code,
                            )
                        } else {
                            // queued and duplicate are passed through unchanged, so callers can
                            // tell a fresh insert from one the backend already had.
                            DeliveryResult.Success(
                                eventId = ingestion.id,
                                status = ingestion.status,
                                queued = ingestion.queued,
                                duplicate = ingestion.duplicate,
                            )
                        }
                    }
                    // Classification: 401 and 403 mean bad credentials or config and are
                    // permanent. 400 means the body was rejected and is also permanent. Any other
                    // non-2xx code is treated as retryable, for example 404, 429 or 503 all become
                    // TransientError.
                    response.code in listOf(401, 403) ->
                        DeliveryResult.PermanentError(
                            message  = "Auth/config error: HTTP ${response.code}",
                            httpCode = response.code,
                        )
                    response.code == 400 ->
                        DeliveryResult.PermanentError(
                            message  = "Malformed payload: HTTP 400",
                            httpCode = 400,
                        )
                    else ->
                        DeliveryResult.TransientError(
                            message  = "Server error: HTTP ${response.code}",
                            httpCode = response.code,
                        )
                }
            }
        } catch (e: IOException) {
            // I/O failures such as DNS, refused connection or timeout count as transient, and the
            // caller may try again later.
            Log.w(TAG, "Network error delivering to $url: ${e.message}")
            DeliveryResult.TransientError(e.message ?: "Network error")
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Invalid backend URL: $url", e)
            // -1 marks that no HTTP response was received.
            DeliveryResult.PermanentError("Invalid backend URL: ${e.message}", -1)
        } catch (e: Exception) {
            // Any other exception is reported as transient rather than propagated.
            Log.e(TAG, "Unexpected error delivering to $url: ${e.message}", e)
            DeliveryResult.TransientError(e.message ?: "Unexpected error")
        }
    }

    /**
     * Asks the backend for the current status of the given event ids in one signed request, and
     * classifies the outcome the same way deliver does.
     */
    fun fetchStatusBatch(
        config: DeviceConfig,
        smsEventIds: List<String>,
    ): StatusSyncResult {
        // An empty id list ends here without any network call, signing or timestamp.
        if (smsEventIds.isEmpty()) return StatusSyncResult.Success(emptyList())

        val jsonBody = statusBatchPayloadAdapter.toJson(
            SmsStatusBatchPayload(
                deviceId = config.deviceId,
                smsEventIds = smsEventIds,
            )
        )
        val bodyBytes = jsonBody.toByteArray(Charsets.UTF_8)
        val timestamp = Instant.now().toString()
        val nonce = UUID.randomUUID().toString()
        // Signed over the same bytes that are posted at the next step, like deliver.
        val signature = RequestSigner.sign(config.signingSecret, timestamp, nonce, bodyBytes)
        val url = config.baseUrl + STATUS_BATCH_PATH

        return try {
            val request = Request.Builder()
                .url(url)
                .post(bodyBytes.toRequestBody(JSON_MEDIA_TYPE))
                .header("X-Device-Key", config.deviceKey)
                .header("X-Client-Instance-Id", config.clientInstanceId)
                .header("X-Timestamp", timestamp)
                .header("X-Nonce", nonce)
                .header("X-Signature", signature)
                .header("Content-Type", "application/json")
                .build()
            client.newCall(request).execute().use { response ->
                Log.i(TAG, "POST $url → HTTP ${response.code}")
                when {
                    response.isSuccessful -> {
                        // An absent body is read as an empty string before parsing.
                        val body = response.body?.string().orEmpty()
                        // return@use leaves only the use lambda. Its value becomes the result of
                        // the try expression, and the response is still closed.
                        val statuses = statusBatchResponseAdapter.fromJson(body)
                            ?: return@use StatusSyncResult.PermanentError(
                                message = "Invalid status response",
                                httpCode = response.code,
                            )
                        // The events are returned exactly as the backend listed them, with no
                        // check against the ids that were requested.
                        StatusSyncResult.Success(statuses.events)
                    }
                    // Same status-code mapping as deliver: 401/403 and 400 are permanent,
                    // everything else non-2xx is transient.
                    response.code in listOf(401, 403) ->
                        StatusSyncResult.PermanentError(
                            message = "Auth/config error: HTTP ${response.code}",
                            httpCode = response.code,
                        )
                    response.code == 400 ->
                        StatusSyncResult.PermanentError(
                            message = "Malformed status request: HTTP 400",
                            httpCode = 400,
                        )
                    else ->
                        StatusSyncResult.TransientError(
                            message = "Server error: HTTP ${response.code}",
                            httpCode = response.code,
                        )
                }
            }
        } catch (e: IOException) {
            Log.w(TAG, "Network error fetching statuses from $url: ${e.message}")
            StatusSyncResult.TransientError(e.message ?: "Network error")
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Invalid backend URL: $url", e)
            // -1 again stands for "no HTTP response".
            StatusSyncResult.PermanentError("Invalid backend URL: ${e.message}", -1)
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error fetching statuses from $url: ${e.message}", e)
            StatusSyncResult.TransientError(e.message ?: "Unexpected error")
        }
    }

    // ── Validation / health check ─────────────────────────────────────────────

    fun validateConfig(config: DeviceConfig): DeviceValidationResult =
        validateConfig(config, client)

    /**
     * Two-step probe on the short-timeout client. First GET the health path. Only if that
     * succeeds, run validation, then map its result to ONLINE, AUTH_FAILED or OFFLINE.
     */
    fun checkServerConnection(config: DeviceConfig): ServerConnectionResult {
        // The health endpoint gets no device or signing headers.
        val healthUrl = config.baseUrl + HEALTH_PATH
        return try {
            val healthRequest = Request.Builder()
                .url(healthUrl)
                .get()
                .build()
            // This GET runs on monitorClient, so it is bounded by the 8 s call limit.
            monitorClient.newCall(healthRequest).execute().use { response ->
                Log.i(TAG, "GET $healthUrl → HTTP ${response.code}")
                if (!response.isSuccessful) {
                    // use is inline, so this return leaves checkServerConnection itself, and
                    // validation is skipped. The response is still closed on the way out.
                    return ServerConnectionResult(
                        status = ServerConnectionStatus.OFFLINE,
                        message = "Health check failed: HTTP ${response.code}",
                        httpCode = response.code,
                    )
                }
            }

            // A permanent validation failure, including an invalid URL or a 2xx reply with
            // valid=false, is reported as AUTH_FAILED. A transient one means OFFLINE. Only Success
            // carries the allowed payment method codes.
            when (val validation = validateConfig(config, monitorClient)) {
                is DeviceValidationResult.Success ->
                    ServerConnectionResult(
                        status = ServerConnectionStatus.ONLINE,
                        allowedPaymentMethodCodes = validation.allowedPaymentMethodCodes,
                    )
                is DeviceValidationResult.PermanentError ->
                    ServerConnectionResult(
                        status = ServerConnectionStatus.AUTH_FAILED,
                        message = validation.message,
                        httpCode = validation.httpCode,
                    )
                is DeviceValidationResult.TransientError ->
                    ServerConnectionResult(
                        status = ServerConnectionStatus.OFFLINE,
                        message = validation.message,
                        httpCode = validation.httpCode,
                    )
            }
        } catch (e: IOException) {
            // Unlike the other methods, every failure here maps to OFFLINE. A URL that can't be
            // parsed is not reported as AUTH_FAILED when the exception comes from the health
            // request.
            Log.w(TAG, "Health check failed for $healthUrl: ${e.message}")
            ServerConnectionResult(
                status = ServerConnectionStatus.OFFLINE,
                message = e.message ?: "Backend unreachable",
            )
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Invalid backend URL: $healthUrl", e)
            ServerConnectionResult(
                status = ServerConnectionStatus.OFFLINE,
                message = "Invalid backend URL: ${e.message}",
            )
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected health check error for $healthUrl: ${e.message}", e)
            ServerConnectionResult(
                status = ServerConnectionStatus.OFFLINE,
                message = e.message ?: "Backend unreachable",
            )
        }
    }

    /**
     * Shared by both entry points. The public overload passes the general client, and
     * checkServerConnection passes monitorClient. The request carries only the device key and
     * instance id headers, with no timestamp, nonce or signature.
     */
    private fun validateConfig(config: DeviceConfig, httpClient: OkHttpClient): DeviceValidationResult {

        // The payload is built at call time, so the app version and network type reflect the
        // moment of the check.
        val payload = buildDevicePayload(config)
        val jsonBody = validationAdapter.toJson(payload)
        val bodyBytes = jsonBody.toByteArray(Charsets.UTF_8)
        val url = config.baseUrl + VALIDATION_PATH
        return try {
            val request = Request.Builder()
                .url(url)
                .post(bodyBytes.toRequestBody(JSON_MEDIA_TYPE))
                .header("X-Device-Key", config.deviceKey)
                .header("X-Client-Instance-Id", config.clientInstanceId)
                .header("Content-Type", "application/json")
                .build()
            httpClient.newCall(request).execute().use { response ->
                Log.i(TAG, "POST $url → HTTP ${response.code}")
                when {
                    response.isSuccessful -> {
                        val body = response.body?.string().orEmpty()
                        val json = validationResponseAdapter.fromJson(body)
                        // A 2xx reply whose body parses to null or has valid=false is a
                        // PermanentError, not a success.
                        if (json == null || !json.valid) {
                            DeviceValidationResult.PermanentError(
                                message = "Validation response was invalid",
                                httpCode = response.code,
                            )
                        } else {
                            // Codes are trimmed, blanks are dropped and duplicates collapse. For
                            // example [" card ", "", "card", "cash"] becomes {"card", "cash"}.
                            DeviceValidationResult.Success(
                                allowedPaymentMethodCodes = json.allowedPaymentMethods
                                    .mapNotNull { it.trim().takeIf(String::isNotEmpty) }
                                    .toSet(),
                            )
                        }
                    }
                    // Same 401/403, 400 and other-code split as the delivery calls.
                    response.code in listOf(401, 403) ->
                        DeviceValidationResult.PermanentError(
                            message = "Auth/config error: HTTP ${response.code}",
                            httpCode = response.code,
                        )
                    response.code == 400 ->
                        DeviceValidationResult.PermanentError(
                            message = "Validation request rejected: HTTP 400",
                            httpCode = 400,
                        )
                    else ->
                        DeviceValidationResult.TransientError(
                            message = "Server error: HTTP ${response.code}",
                            httpCode = response.code,
                        )
                }
            }
        } catch (e: IOException) {
            Log.w(TAG, "Network error validating against $url: ${e.message}")
            DeviceValidationResult.TransientError(e.message ?: "Network error")
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Invalid backend URL: $url", e)
            DeviceValidationResult.PermanentError("Invalid backend URL: ${e.message}", -1)
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error validating against $url: ${e.message}", e)
            DeviceValidationResult.TransientError(e.message ?: "Unexpected error")
        }
    }

    /**
     * phoneIdentifier is filled from deviceId, and deviceBrand is filled from Build.MODEL.
     */
    private fun buildDevicePayload(config: DeviceConfig) = DeviceValidationPayload(
        deviceId = config.deviceId,
        clientInstanceId = config.clientInstanceId,
        phoneIdentifier = config.deviceId,
        deviceBrand = Build.MODEL,
        manufacturer = Build.MANUFACTURER,
        androidVersion = Build.VERSION.RELEASE,
        appVersion = appVersion(),
        networkType = currentNetworkType(),
    )

    /**
     * Yields null if the package lookup throws. versionName itself may also be null.
     */
    private fun appVersion(): String? = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }.getOrNull()

    private fun currentNetworkType(): String? {
        // Each missing step yields null: no ConnectivityManager, no active network, or no
        // capabilities for it.
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return null
        val activeNetwork = manager.activeNetwork ?: return null
        val capabilities = manager.getNetworkCapabilities(activeNetwork) ?: return null
        // The first matching transport wins. A network that reports both wifi and vpn is labelled
        // "wifi", and "vpn" appears only when none of the earlier transports match.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "vpn"
            else -> "unknown"
        }
    }

    // ── Companion ─────────────────────────────────────────────────────────────

    companion object {
        private const val TAG = "SmsApiClient"
        /**
         * All paths are relative to config.baseUrl, and each begins with a slash.
         */
        private const val INGESTION_PATH = "/v1/sms-events/incoming"
        private const val STATUS_BATCH_PATH = "/v1/sms-events/status-batch"
        private const val VALIDATION_PATH = "/v1/devices/validate"
        private const val HEALTH_PATH = "/v1/health"
        private const val CONNECT_TIMEOUT_S = 10L
        private const val READ_TIMEOUT_S = 20L
        private const val MONITOR_TIMEOUT_S = 6L
        /**
         * Declares UTF-8, matching the toByteArray(Charsets.UTF_8) encoding used for every body.
         */
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}

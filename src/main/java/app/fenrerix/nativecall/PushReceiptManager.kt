/*
 * Records push-notification receipts for Huawei and FCM, keeps a bounded queue of them in the
 * FlutterSharedPreferences file, and posts both queued receipts and the push token to a backend
 * over HTTPS. handleReceipt is the entry point: receipt types outside the presentation set are
 * posted once on a background thread, while presentation receipts are checked against the verified
 * registration, queued, and followed by scheduling and running uploadPushToken. uploadPushToken
 * drains the queue through flushReceiptQueue, then posts the token if an upload is pending,
 * persists the verified registration on success, and merges both results with combineOutcomes.
 * Queue read-modify-writes are serialized on receiptLock, a whole flush runs under tokenLock, and
 * every step rereads login, user, device and registration keys from the same preferences, so these
 * must agree at each call.
 */
package app.fenrerix.nativecall

import android.annotation.SuppressLint
import app.tokenstore.SecureTokenStore
import app.camera.ReceiptCallback
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import javax.net.ssl.HttpsURLConnection

object PushReceiptManager {
    /**
     * Receipt types that take the queue path in handleReceipt; queueReceipt also refuses any type
     * outside this set. The two delivery types are members too, but handleReceipt returns on them
     * before this set is consulted.
     */
    @JvmField val presentedEventTypes = linkedSetOf("native_presented", "device_received", "ringing")
    /**
     * Types that handleReceipt ignores entirely. The same split appears as receiptVersion 2 in
     * receiptBinding and isReceiptPending, which then use deliveryBinding and the time window
     * instead of tokenHash and a stored expiry.
     */
    val deliveredEventTypes = linkedSetOf("device_received", "ringing")
    /**
     * Held by queueReceipt, loadPendingReceipts and removePendingReceipt around each
     * read-modify-write of the stored queue JSON, so concurrent threads cannot overwrite each
     * other's entries.
     */
    val receiptLock = Any()
    /**
     * Held for a whole flushReceiptQueue, so two flushes cannot post the same receipts at once.
     * Inside it receiptLock is taken through the queue helpers, giving the order tokenLock then
     * receiptLock.
     */
    val tokenLock = Any()
    /**
     * Exactly 64 lowercase hex characters, the shape of the SHA-256 hex digest that
     * loadRegistration builds from the token.
     */
    val tokenHashPattern = Regex("^[a-f0-9]{64}$")

    /**
     * Returns nothing and fails silently: every rejected case simply returns. Provider and type
     * are trimmed and lowercased first, so "FCM " and "fcm" behave the same.
     */
    @JvmStatic
    fun handleReceipt(
        context: Context,
        payload: Map<String, Any?>,
        receiptType: String,
        provider: String,
    ) {
        val normalizedProvider = provider.trim().lowercase(Locale.ROOT)
        val normalizedType = receiptType.trim().lowercase(Locale.ROOT)
        // The camelCase key wins over the snake_case one; a missing or blank id ends the call
        // before anything is sent or queued.
        val eventId = (payload["eventId"] as String?
            ?: payload["event_id"] as String?).orEmpty().trim()
        if (eventId.isEmpty()) return
        // Delivery signals are neither sent nor queued from here.
        if (normalizedType in deliveredEventTypes) return
        // Any other type is built with the current time and handed to ReceiptEventSender.send on a
        // new thread with an empty callback, so its result is ignored here and nothing is queued
        // or registration-checked.
        if (normalizedType !in presentedEventTypes) {
            val event = buildReceiptEvent(
                context = context,
                payload = payload,
                eventId = eventId,
                provider = normalizedProvider,
                receiptType = normalizedType,
                createdAt = System.currentTimeMillis(),
            )
            // Only the application context is captured by the thread, not the caller's context.
            val applicationContext = context.applicationContext
            Thread(TaskRunnable(applicationContext, event, ReceiptCallback { }, 5)).start()
            return
        }
        // From here only huawei and fcm continue; any other provider drops a presentation receipt.
        if (normalizedProvider != "huawei" && normalizedProvider != "fcm") return
        // native_presented is accepted only for Huawei when the payload's fallback marker is not
        // "huawei_system_notification"; for example an fcm native_presented receipt returns here.
        if (normalizedType == "native_presented") {
            val acceptedHuawei = normalizedProvider == "huawei" &&
                payload["fallback"] != "huawei_system_notification"
            if (!acceptedHuawei) return
        }

        val applicationContext = context.applicationContext
        // Null unless the user is logged in and the stored verified registration matches the
        // current token and ids, in which case nothing is queued and no upload is triggered.
        val registration = loadRegistration(applicationContext, normalizedProvider) ?: return
        // Becomes the payload's observedAt, which queueReceipt uses both for the time window and
        // for the entry's expiry.
        val createdAt = System.currentTimeMillis()
        val securityDeviceId = registration.securityDeviceId
        // The identity fields are added so matchesReceipt finds them; deviceId replaces the
        // untrimmed value buildReceiptEvent read with the trimmed installation id, so the
        // comparison with the session is exact.
        val queuePayload = buildReceiptEvent(
            context = applicationContext,
            payload = payload,
            eventId = eventId,
            provider = normalizedProvider,
            receiptType = normalizedType,
            createdAt = createdAt,
        ).put("userId", registration.userId)
            .put("deviceId", registration.installationDeviceId)
            .put("tokenHash", registration.tokenHash)
            .put(
                "receiptVersion",
                if (normalizedType in deliveredEventTypes) 2 else 1,
            )
        // The trimmed registration value replaces the untrimmed one buildReceiptEvent may have
        // written, and an empty one removes the key so optString yields "" and matches a session
        // whose securityDeviceId is "".
        if (securityDeviceId.isNotEmpty()) {
            queuePayload.put("securityDeviceId", securityDeviceId)
        } else {
            queuePayload.remove("securityDeviceId")
        }
        // queueReceipt requires this to equal a fresh loadIdentity, so a logout or user change
        // between the two reads makes queueing fail.
        val session = ReceiptSessionIdentity(
            userId = registration.userId,
            installationDeviceId = registration.installationDeviceId,
            securityDeviceId = securityDeviceId,
        )
        // When nothing was saved, no upload is scheduled or attempted.
        if (!queueReceipt(
                context = applicationContext,
                payload = queuePayload,
                identity = session,
                deliveryBinding = registration.tokenHash,
                observedAt = queuePayload.optLong("observedAt"),
            )
        ) return
        // A later upload is scheduled through PushTokenScheduler and one is also tried now on a
        // new thread; uploadPushToken flushes this receipt queue before anything else.
        PushTokenScheduler.scheduleTokenUpload(applicationContext, normalizedProvider)
        Thread { uploadPushToken(applicationContext, normalizedProvider) }.start()
    }

    /**
     * Blocks on network I/O, which is why handleReceipt runs it on a separate thread. The result
     * merges the receipt flush with the token upload, and unknown providers return
     * PERMANENT_FAILURE without touching the queue.
     */
    @JvmStatic
    fun uploadPushToken(context: Context, provider: String): PushUploadOutcome {
        val normalizedProvider = provider.trim().lowercase(Locale.ROOT)
        if (normalizedProvider != "huawei" && normalizedProvider != "fcm") {
            // Unknown providers are not retried.
            return PushUploadOutcome.PERMANENT_FAILURE
        }
        // The flush always runs first, even when no token upload is pending; its result is kept
        // for the final merge.
        val receiptResult = flushReceiptQueue(context, normalizedProvider)
        val prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        val selectedProvider = prefs.getString("flutter.push_selected_provider", null)
            ?.trim()
            ?.lowercase(Locale.ROOT)
            .orEmpty()

        // A provider that is no longer the selected one has its pending flag cleared and uploads
        // nothing; for example selected "fcm" while called for "huawei" clears
        // flutter.huawei_upload_pending.
        val registrationResult = if (selectedProvider != normalizedProvider) {
            prefs.edit()
                .putBoolean("flutter.${normalizedProvider}_upload_pending", false)
                .apply()
            PushUploadOutcome.NOTHING_PENDING
        } else {
            val pending = prefs.getBoolean("flutter.${normalizedProvider}_upload_pending", false)
            val token = prefs.getString("flutter.${normalizedProvider}_token", null).orEmpty().trim()
            // The generation may be stored as Int or Long and anything else counts as 0;
            // persistVerifiedRegistration compares it again after the request to detect a newer
            // registration attempt.
            val generation = when (val value = prefs.all["flutter.${normalizedProvider}_registration_generation"]) {
                is Int -> value.toLong()
                is Long -> value
                else -> 0L
            }
            var callbackResult = PushUploadOutcome.NOTHING_PENDING

            // Without both a pending flag and a non-empty token the registration result stays
            // NOTHING_PENDING.
            if (pending && token.isNotEmpty()) {
                // A failure reading the secure store is treated as having no access token.
                val accessToken = runCatching { SecureTokenStore.getAccessToken(context) }.getOrNull().orEmpty()
                val userId = prefs.getString("flutter.user_id", null).orEmpty()
                val deviceId = prefs.getString("flutter.device_id", null).orEmpty()
                val securityDeviceId = prefs.getString("flutter.security_server_device_record_id", null)
                    .orEmpty()
                    .trim()
                val isLoggedIn = prefs.getBoolean("flutter.is_logged_in", false)
                // Missing login state leaves the pending flag as it was, so the upload runs again
                // after login; only Huawei also records the waiting_for_login class and drops the
                // stored HTTP status.
                if (!isLoggedIn || accessToken.isBlank() || userId.isBlank() || deviceId.isBlank()) {
                    if (normalizedProvider == "huawei") {
                        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("flutter.huawei_upload_pending", true)
                            .putString("flutter.huawei_upload_response_class", "waiting_for_login")
                            .remove("flutter.huawei_upload_http_status")
                            .apply()
                        PushTokenScheduler.logInfo(
                            "hms.upload.deferred",
                            "reason" to "waiting_for_login",
                        )
                    }
                    callbackResult = PushUploadOutcome.WAITING_FOR_LOGIN
                } else {
                    val packageInfo = context.packageManager.getPackageInfo(
                        context.packageName,
                        0,
                    )
                    // longVersionCode exists from API 28; older devices use the int field. For
                    // versionName 2.3.0 and code 41 the appVersion sent is "2.3.0+41".
                    val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        packageInfo.longVersionCode
                    } else {
                        @Suppress("DEPRECATION")
                        packageInfo.versionCode.toLong()
                    }
                    // securityDeviceId is added below only when non-empty, so the field is absent
                    // rather than blank.
                    val body = JSONObject()
                        .put("contractVersion", "device-registration-compat.v1")
                        .put("provider", normalizedProvider)
                        .put("platform", "android")
                        .put("platformFamily", "ANDROID")
                        .put(
                            "releaseProfile",
                            if (normalizedProvider == "huawei") "huawei_android" else "google_android",
                        )
                        .put("token", token)
                        .put("deviceId", deviceId)
                        .put("appVersion", "${packageInfo.versionName}+$versionCode")
                    if (securityDeviceId.isNotEmpty()) {
                        body.put("securityDeviceId", securityDeviceId)
                    }
                    if (normalizedProvider == "huawei") {
                        // The start time is stored in seconds as an Int, capped at Int.MAX_VALUE
                        // so the conversion cannot wrap negative.
                        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                            .edit()
                            .putInt(
                                "flutter.huawei_upload_started_at",
                                (System.currentTimeMillis() / 1000L).coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
                            )
                            .apply()
                        PushTokenScheduler.logInfo(
                            "hms.upload.started",
                            "provider" to "huawei",
                            "platform" to "android",
                        )
                    }
                    // 10 s timeouts are the top of the range postJson clamps to.
                    val response = postJson(
                        accessToken,
                        "https://push.example/api/auth/push-token",
                        body,
                        connectTimeoutMs = 10_000,
                        readTimeoutMs = 10_000,
                    )
                    val status = response.status
                    // A null status means postJson caught an exception before a response arrived.
                    val success = status != null && status in 200..299
                    PushTokenScheduler.logInfo(
                        "push.token_upload.result",
                        "provider" to normalizedProvider,
                        "httpStatus" to status,
                        "responseClass" to response.responseClass,
                        "errorClass" to response.errorClass,
                    )
                    if (success) {
                        // False when the stored token, selected provider or generation changed
                        // while the request was in flight, or when the commit failed; the server
                        // accepted a token that is no longer current.
                        val savedCurrentAttempt = persistVerifiedRegistration(
                            context = context,
                            provider = normalizedProvider,
                            token = token,
                            generation = generation.toInt(),
                            userId = userId,
                            installationDeviceId = deviceId,
                            appVersion = "${packageInfo.versionName}+$versionCode",
                        )
                        if (normalizedProvider == "huawei") {
                            // A stale success is reported to the ledger with the class
                            // "stale_success" instead of the server's response class.
                            NativeCallHelper.recordHuaweiUploadResult(
                                context,
                                response.status,
                                if (savedCurrentAttempt) response.responseClass else "stale_success",
                                response.errorClass,
                                savedCurrentAttempt,
                            )
                        }
                        // The pending flag is cleared only for the current attempt, so a stale
                        // success leaves it set and the returned RETRY uploads the newer token.
                        if (savedCurrentAttempt) {
                            prefs.edit()
                                .putBoolean("flutter.${normalizedProvider}_upload_pending", false)
                                .apply()
                        }
                        // A stale successful response is retried.
                        callbackResult =
                            if (savedCurrentAttempt) PushUploadOutcome.SUCCESS else PushUploadOutcome.RETRY
                    } else {
                        if (normalizedProvider == "huawei") {
                            NativeCallHelper.recordHuaweiUploadResult(
                                context,
                                response.status,
                                response.responseClass,
                                response.errorClass,
                                false,
                            )
                        }
                        // For example no response gives "REGISTRATION_NETWORK_ERROR" and a 503
                        // gives "HTTP_503".
                        val errorReason = if (status == null) {
                            "REGISTRATION_NETWORK_ERROR"
                        } else {
                            "HTTP_$status"
                        }
                        NativeCallHelper.recordLastError(context, normalizedProvider, errorReason)
                        // 401 waits for login; 408, 425, 429, 5xx and network errors retry; any
                        // other status below 500 is permanent. For example 404 gives
                        // PERMANENT_FAILURE and 429 gives RETRY.
                        callbackResult = when {
                            status == null -> PushUploadOutcome.RETRY
                            status == 401 -> PushUploadOutcome.WAITING_FOR_LOGIN
                            status != 408 && status != 425 && status != 429 && status < 500 ->
                                PushUploadOutcome.PERMANENT_FAILURE
                            else -> PushUploadOutcome.RETRY
                        }
                    }
                }
            }
            callbackResult
        }
        // Provider profile lookup; its result is not used.
        synchronized(this) {
            val releaseProfile = "huawei_android".trim().lowercase(Locale.ROOT)
            val canonicalProvider = TraceSupport.normalize("huawei")
            (releaseProfile == "google_android" && canonicalProvider == "fcm") ||
                (releaseProfile == "huawei_android" && canonicalProvider == "huawei")
        }
        // RETRY outranks every other outcome, so a receipt flush that must retry forces RETRY even
        // after a successful token upload.
        return combineOutcomes(
            combineOutcomes(receiptResult, registrationResult),
            PushUploadOutcome.NOTHING_PENDING,
        )
    }

    /**
     * Posts at most four receipts per call, the limit loadPendingReceipts returns, and reports
     * RETRY while any remain. Stops at the first receipt that needs a retry or a login, leaving it
     * and later ones queued.
     */
    @JvmStatic
    fun flushReceiptQueue(context: Context, provider: String): PushUploadOutcome {
        synchronized(tokenLock) {
            val normalizedProvider = provider.trim().lowercase(Locale.ROOT)
            if (normalizedProvider != "huawei" && normalizedProvider != "fcm") {
                return PushUploadOutcome.NOTHING_PENDING
            }
            val pending = loadPendingReceipts(context, normalizedProvider)
            // Checked before login state so an empty queue never reports WAITING_FOR_LOGIN.
            if (pending.isEmpty()) return PushUploadOutcome.NOTHING_PENDING
            val prefs = context.getSharedPreferences(
                "FlutterSharedPreferences",
                Context.MODE_PRIVATE,
            )
            val isLoggedIn = prefs.getBoolean("flutter.is_logged_in", false)
            val accessToken = runCatching {
                SecureTokenStore.getAccessToken(context)
            }.getOrNull().orEmpty()
            // No receipt is posted or removed without a logged-in session and an access token.
            if (!isLoggedIn || accessToken.isBlank()) return PushUploadOutcome.WAITING_FOR_LOGIN

            for (receipt in pending) {
                // Re-checked against the live session because it may have changed since the
                // receipt was queued; receipts that no longer belong to it are removed.
                if (!isReceiptCurrent(context, receipt)) {
                    removePendingReceipt(context, receipt.id)
                    continue
                }
                // Without a verified registration the flush stops with RETRY and keeps this and
                // every later receipt.
                val registration = loadRegistration(context, receipt.provider)
                    ?: return PushUploadOutcome.RETRY
                val action = when {
                    // When the owner binding built from the receipt's ids is unequal to the one
                    // built from the registration's ids, the receipt is dropped for good rather
                    // than retried.
                    NativeReceiptOwnerBinding(
                        receipt.userId,
                        receipt.installationDeviceId,
                        receipt.securityDeviceId,
                    ) != NativeReceiptOwnerBinding(
                        registration.userId,
                        registration.installationDeviceId,
                        registration.securityDeviceId,
                    ) -> DeliveryAction.DROP_PERMANENT
                    // A malformed stored binding or current token hash also drops the receipt
                    // permanently, since waiting would not change it.
                    !ReceiptFactory.isValidHash(receipt.deliveryBinding) ||
                        !ReceiptFactory.isValidHash(registration.tokenHash) ->
                            DeliveryAction.DROP_PERMANENT
                    else -> {
                        // The string round trip gives a separate copy, so adding the current token
                        // hash does not alter the receipt's stored payload.
                        val body = JSONObject(receipt.payload.toString())
                            .put(
                                "currentRegistrationTokenHash",
                                registration.tokenHash,
                            )
                        // Short 2.5 s timeouts keep a flush of up to four receipts brief.
                        val status = postJson(
                            accessToken,
                            "https://push.example/api/auth/push-receipt",
                            body,
                            connectTimeoutMs = 2_500,
                            readTimeoutMs = 2_500,
                        ).status
                        // 2xx acknowledges, 401 waits for login, other 4xx except 408, 409, 425
                        // and 429 drop, and the rest including network errors retry. For example
                        // 404 drops, 409 retries and a 302 also retries.
                        when {
                            status != null && status in 200..299 -> DeliveryAction.ACKNOWLEDGE
                            status == 401 -> DeliveryAction.WAIT_FOR_LOGIN
                            status != null &&
                                status != 408 &&
                                status != 409 &&
                                status != 425 &&
                                status != 429 &&
                                status < 500 ->
                                if (status in 400..499) DeliveryAction.DROP_PERMANENT else DeliveryAction.RETRY
                            else -> DeliveryAction.RETRY
                        }
                    }
                }
                // Acknowledged and dropped receipts are both removed from storage; RETRY and
                // WAIT_FOR_LOGIN leave the current receipt queued.
                when (action) {
                    DeliveryAction.ACKNOWLEDGE -> removePendingReceipt(context, receipt.id)
                    DeliveryAction.DROP_PERMANENT -> removePendingReceipt(context, receipt.id)
                    DeliveryAction.RETRY -> return PushUploadOutcome.RETRY
                    DeliveryAction.WAIT_FOR_LOGIN -> return PushUploadOutcome.WAITING_FOR_LOGIN
                }
            }
            // Reread because more than four entries may have been queued, or queueReceipt may have
            // added one during the flush.
            val remaining = loadPendingReceipts(context, normalizedProvider)
            if (remaining.isNotEmpty()) return PushUploadOutcome.RETRY
            return PushUploadOutcome.SUCCESS
        }
    }

    @JvmStatic
    fun receiptBinding(payload: JSONObject): String {
        val value = if (payload.optInt("receiptVersion", 1) >= 2) {
            payload.optString("deliveryBinding")
        } else {
            payload.optString("tokenHash")
        }
        return value.trim().lowercase(Locale.ROOT)
    }

    @JvmStatic
    fun matchesReceipt(
        payload: JSONObject,
        current: ReceiptSessionIdentity,
        provider: String,
        deliveryBinding: String,
    ): Boolean {
        return payload.optString("userId").trim() == current.userId &&
            payload.optString("provider").trim().lowercase(Locale.ROOT) == provider &&
            payload.optString("deviceId").trim() == current.installationDeviceId &&
            payload.optString("securityDeviceId").trim() == current.securityDeviceId &&
            receiptBinding(payload) == deliveryBinding &&
            ReceiptFactory.isValidHash(deliveryBinding)
    }

    /**
     * Returns true only when the entry list was written with a synchronous commit, which is why
     * the ApplySharedPref lint is suppressed. A duplicate also returns true because the pruned
     * list is still saved.
     */
    @JvmStatic
    @SuppressLint("ApplySharedPref")
    fun queueReceipt(
        context: Context,
        payload: JSONObject,
        identity: ReceiptSessionIdentity,
        deliveryBinding: String,
        observedAt: Long,
    ): Boolean {
        synchronized(receiptLock) {
            val prefs = context.getSharedPreferences(
                "FlutterSharedPreferences",
                Context.MODE_PRIVATE,
            )
            val now = System.currentTimeMillis()
            val provider = payload.optString("provider").trim().lowercase(Locale.ROOT)
            val current = loadIdentity(context)
            // Rejected when logged out, when the session changed from the one the caller captured,
            // for an unknown provider, a malformed binding, or a payload whose own ids and binding
            // do not match.
            if (current == null ||
                current != identity ||
                provider !in setOf("fcm", "huawei") ||
                !ReceiptFactory.isValidHash(deliveryBinding) ||
                !matchesReceipt(payload, identity, provider, deliveryBinding)
            ) {
                return false
            }
            // A null from ReceiptFactory.dayAfter rejects the receipt; otherwise its value is
            // stored as the entry's expiry, and isReceiptPending recomputes and compares it for
            // version 2 entries.
            val expiresAt = ReceiptFactory.dayAfter(observedAt) ?: return false
            if (!ReceiptFactory.isWithinWindow(observedAt, now)) {
                return false
            }
            val eventId = payload.optString("eventId").trim()
            val eventType = payload.optString("receiptType").trim().lowercase(Locale.ROOT)
            // Delivery types pass this check, but handleReceipt never sends them here.
            if (eventId.isEmpty() || eventType !in presentedEventTypes) return false
            // Drop this provider's entries that are no longer pending for the session.
            val pending = readPendingReceipts(prefs)
                .filter { item ->
                    val itemProvider = item.optString("receipt_queue_provider")
                        .trim()
                        .lowercase(Locale.ROOT)
                    // Only this provider's entries are pruned; other providers' entries are kept
                    // unchanged.
                    itemProvider != provider || isReceiptPending(item, identity, now)
                }
                .toMutableList()
            // Same event id, provider, receipt type and binding counts as a duplicate; a new
            // observation of an already queued event is not added again.
            val duplicate = pending.any { item ->
                val queuedPayload = item.optJSONObject("receipt_queue_payload") ?: return@any false
                queuedPayload.optString("eventId") == eventId &&
                    queuedPayload.optString("provider")
                        .lowercase(Locale.ROOT) == provider &&
                    queuedPayload.optString("receiptType")
                        .lowercase(Locale.ROOT) == eventType &&
                    receiptBinding(queuedPayload) == deliveryBinding
            }
            if (!duplicate) {
                // The random queue id is what removePendingReceipt later matches on; the payload
                // is copied so later changes to the caller's object do not reach the queue.
                pending += JSONObject()
                    .put("receipt_queue_id", UUID.randomUUID().toString())
                    .put("receipt_queue_user_id", identity.userId)
                    .put("receipt_queue_provider", provider)
                    .put("receipt_queue_installation_device_id", identity.installationDeviceId)
                    .put("receipt_queue_security_device_id", identity.securityDeviceId)
                    .put("receipt_queue_delivery_binding", deliveryBinding)
                    .put("receipt_queue_observed_at_ms", observedAt)
                    .put("receipt_queue_expires_at_ms", expiresAt)
                    .put("receipt_queue_payload", JSONObject(payload.toString()))
            }
            // New entries are appended, so index 0 is the oldest; with 65 entries across all
            // providers the oldest one is discarded.
            while (pending.size > 64) pending.removeAt(0)
            return savePendingReceipts(prefs, pending)
        }
    }

    @JvmStatic
    fun loadPendingReceipts(context: Context, provider: String): List<PendingNativeReceipt> {
        synchronized(receiptLock) {
            val prefs = context.getSharedPreferences(
                "FlutterSharedPreferences",
                Context.MODE_PRIVATE,
            )
            val now = System.currentTimeMillis()
            val normalizedProvider = provider.trim().lowercase(Locale.ROOT)
            val identity = loadIdentity(context)
            val entries = readPendingReceipts(prefs)
            val pruned = entries.filter { item ->
                val itemProvider = item.optString("receipt_queue_provider")
                    .trim()
                    .lowercase(Locale.ROOT)
                // Other providers' entries, and all entries while no session is loaded, are kept.
                itemProvider != normalizedProvider ||
                    identity == null ||
                    isReceiptPending(item, identity, now)
            }
            // Storage is written back only when pruning removed something.
            if (pruned.size != entries.size) {
                savePendingReceipts(prefs, pruned)
            }
            return pruned.mapNotNull { item ->
                val id = item.optString("receipt_queue_id").trim()
                val userId = item.optString("receipt_queue_user_id").trim()
                val queuedProvider = item.optString("receipt_queue_provider")
                    .trim()
                    .lowercase(Locale.ROOT)
                val queuedInstallationDeviceId = item
                    .optString("receipt_queue_installation_device_id")
                    .trim()
                val queuedSecurityDeviceId = item.optString("receipt_queue_security_device_id")
                    .trim()
                // Falls back to the receipt_queue_token_hash key when
                // receipt_queue_delivery_binding is blank.
                val queuedDeliveryBinding = item.optString("receipt_queue_delivery_binding")
                    .ifBlank { item.optString("receipt_queue_token_hash") }
                    .trim()
                    .lowercase(Locale.ROOT)
                // A missing or non-positive stored time falls back to the payload's observedAt,
                // and then to 0.
                val observedAt =
                    item.optLong("receipt_queue_observed_at_ms", 0L).takeIf { it > 0L }
                        ?: item.optJSONObject("receipt_queue_payload")
                            ?.optLong("observedAt", 0L)
                            ?: 0L
                val queuedPayload = item.optJSONObject("receipt_queue_payload")
                when {
                    id.isEmpty() -> null
                    queuedPayload == null -> null
                    // Entries skipped here stay in storage; only this provider's entries for the
                    // loaded session are returned.
                    identity == null || queuedProvider != normalizedProvider -> null
                    !isReceiptPending(item, identity, now) -> null
                    else -> PendingNativeReceipt(
                        id = id,
                        userId = userId,
                        provider = queuedProvider,
                        installationDeviceId = queuedInstallationDeviceId,
                        securityDeviceId = queuedSecurityDeviceId,
                        deliveryBinding = queuedDeliveryBinding,
                        observedAt = observedAt,
                        payload = JSONObject(queuedPayload.toString()),
                    )
                }
            }.takeLast(4)
        }
    }

    @JvmStatic
    fun removePendingReceipt(context: Context, id: String) {
        synchronized(receiptLock) {
            val prefs = context.getSharedPreferences(
                "FlutterSharedPreferences",
                Context.MODE_PRIVATE,
            )
            // Remove by queue ID from the queue as currently stored.
            val current = readPendingReceipts(prefs)
            val remaining = current.filterNot { it.optString("receipt_queue_id") == id }
            savePendingReceipts(prefs, remaining)
        }
    }

    @JvmStatic
    fun loadRegistration(
        context: Context,
        provider: String,
    ): RegisteredReceiptIdentity? {
        val normalizedProvider = provider.trim().lowercase(Locale.ROOT)
        if (normalizedProvider != "huawei" && normalizedProvider != "fcm") return null
        val prefs = context.getSharedPreferences(
            "FlutterSharedPreferences",
            Context.MODE_PRIVATE,
        )
        val userId = prefs.getString("flutter.user_id", null).orEmpty().trim()
        val installationDeviceId = prefs.getString("flutter.device_id", null).orEmpty().trim()
        val securityDeviceId = securityDeviceId(context).trim()
        val token = prefs.getString("flutter.${normalizedProvider}_token", null)
            .orEmpty()
            .trim()
        val tokenHash = if (token.isEmpty()) {
            ""
        } else {
            // Each byte is formatted as two unsigned hex digits, so the 32-byte digest gives the
            // 64 characters tokenHashPattern requires.
            MessageDigest.getInstance("SHA-256")
                .digest(token.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
        }
        val verifiedHash = prefs.getString("flutter.push_registration_token_hash", null)
            .orEmpty()
            .trim()
            .lowercase(Locale.ROOT)
        val providerVerifiedHash = prefs.getString(
            "flutter.${normalizedProvider}_registration_token_hash",
            null,
        )
            .orEmpty()
            .trim()
            .lowercase(Locale.ROOT)
        // Both generic and provider-specific records must be registered and agree on provider,
        // user, device and token hash; a token refreshed after its last successful upload hashes
        // differently, so this returns null until persistVerifiedRegistration runs for the new
        // token.
        if (!prefs.getBoolean("flutter.is_logged_in", false) ||
            !prefs.getBoolean("flutter.push_registration_registered", false) ||
            !prefs.getBoolean("flutter.${normalizedProvider}_registration_registered", false) ||
            prefs.getString("flutter.push_selected_provider", null)
                ?.trim()
                ?.lowercase(Locale.ROOT) != normalizedProvider ||
            userId.isEmpty() ||
            installationDeviceId.isEmpty() ||
            !tokenHashPattern.matches(tokenHash) ||
            verifiedHash != tokenHash ||
            providerVerifiedHash != tokenHash ||
            prefs.getString("flutter.push_registration_provider", null)
                ?.trim()
                ?.lowercase(Locale.ROOT) != normalizedProvider ||
            prefs.getString("flutter.push_registration_user_id", null)?.trim() != userId ||
            prefs.getString("flutter.push_registration_device_id", null)?.trim() !=
                installationDeviceId ||
            prefs.getString(
                "flutter.${normalizedProvider}_registration_user_id",
                null,
            ).orEmpty().trim() != userId ||
            prefs.getString(
                "flutter.${normalizedProvider}_registration_device_id",
                null,
            ).orEmpty().trim() != installationDeviceId
        ) return null
        return RegisteredReceiptIdentity(
            userId = userId,
            provider = normalizedProvider,
            installationDeviceId = installationDeviceId,
            securityDeviceId = securityDeviceId,
            tokenHash = tokenHash,
        )
    }

    @JvmStatic
    fun isReceiptPending(
        item: JSONObject,
        current: ReceiptSessionIdentity,
        now: Long,
    ): Boolean {
        val payload = item.optJSONObject("receipt_queue_payload") ?: return false
        val provider = item.optString("receipt_queue_provider")
            .trim()
            .lowercase(Locale.ROOT)
        val binding = item.optString("receipt_queue_delivery_binding")
            .ifBlank { item.optString("receipt_queue_token_hash") }
            .trim()
            .lowercase(Locale.ROOT)
        // Uses the same observedAt fallback as loadPendingReceipts, so both judge an entry by the
        // same time.
        val observedAt = item.optLong("receipt_queue_observed_at_ms", 0L).takeIf { it > 0L }
            ?: payload.optLong("observedAt", 0L)
        val isActive = if (payload.optInt("receiptVersion", 1) >= 2) {
            ReceiptFactory.isWithinWindow(observedAt, now) &&
                ReceiptFactory.dayAfter(observedAt) ==
                    item.optLong("receipt_queue_expires_at_ms", 0L)
        } else {
            // Version 1 entries expire at their stored expiry time.
            item.optLong("receipt_queue_expires_at_ms", 0L) > now
        }
        return item.optString("receipt_queue_id").trim().isNotEmpty() &&
            isActive &&
            provider in setOf("fcm", "huawei") &&
            item.optString("receipt_queue_user_id").trim() == current.userId &&
            item.optString("receipt_queue_installation_device_id")
                .trim() == current.installationDeviceId &&
            item.optString("receipt_queue_security_device_id")
                .trim() == current.securityDeviceId &&
            matchesReceipt(payload, current, provider, binding)
    }

    @JvmStatic
    fun isReceiptCurrent(
        context: Context,
        receipt: PendingNativeReceipt,
    ): Boolean {
        val current = loadIdentity(context) ?: return false
        if (NativeReceiptOwnerBinding(
                receipt.userId,
                receipt.installationDeviceId,
                receipt.securityDeviceId,
            ) != NativeReceiptOwnerBinding(
                current.userId,
                current.installationDeviceId,
                current.securityDeviceId,
            ) ||
            !ReceiptFactory.isValidHash(receipt.deliveryBinding) ||
            receipt.payload.optInt("receiptVersion", 1) >= 2 &&
            !ReceiptFactory.isWithinWindow(receipt.observedAt, System.currentTimeMillis()) ||
            !matchesReceipt(receipt.payload, current, receipt.provider, receipt.deliveryBinding)
        ) return false
        return true
    }

    @JvmStatic
    fun readPendingReceipts(
        prefs: android.content.SharedPreferences,
    ): MutableList<JSONObject> {
        val raw = prefs.getString("flutter.pending_native_presented_receipts_v1", "[]").orEmpty()
        val array = runCatching { JSONArray(raw) }.getOrNull() ?: JSONArray()
        return buildList {
            for (index in 0 until array.length()) {
                array.optJSONObject(index)?.let(::add)
            }
        }.toMutableList()
    }

    @JvmStatic
    @SuppressLint("ApplySharedPref")
    fun savePendingReceipts(
        prefs: android.content.SharedPreferences,
        pending: List<JSONObject>,
    ): Boolean {
        return prefs.edit()
            .apply {
                if (pending.isEmpty()) {
                    remove("flutter.pending_native_presented_receipts_v1")
                } else {
                    putString(
                        "flutter.pending_native_presented_receipts_v1",
                        JSONArray(pending).toString(),
                    )
                }
            }
            .commit()
    }

    @JvmStatic
    fun loadIdentity(context: Context): ReceiptSessionIdentity? {
        val prefs = context.getSharedPreferences(
            "FlutterSharedPreferences",
            Context.MODE_PRIVATE,
        )
        val userId = prefs.getString("flutter.user_id", null).orEmpty().trim()
        val installationDeviceId = prefs.getString("flutter.device_id", null).orEmpty().trim()
        if (!prefs.getBoolean("flutter.is_logged_in", false) ||
            userId.isEmpty() ||
            installationDeviceId.isEmpty()
        ) return null
        return ReceiptSessionIdentity(
            userId = userId,
            installationDeviceId = installationDeviceId,
            securityDeviceId = securityDeviceId(context).trim(),
        )
    }

    @JvmStatic
    fun securityDeviceId(context: Context): String {
        return context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .getString("flutter.security_server_device_record_id", null)
            .orEmpty()
    }

    @JvmStatic
    fun combineOutcomes(first: PushUploadOutcome, second: PushUploadOutcome): PushUploadOutcome {
        return when {
            first == PushUploadOutcome.RETRY || second == PushUploadOutcome.RETRY ->
                PushUploadOutcome.RETRY
            first == PushUploadOutcome.WAITING_FOR_LOGIN || second == PushUploadOutcome.WAITING_FOR_LOGIN ->
                PushUploadOutcome.WAITING_FOR_LOGIN
            first == PushUploadOutcome.PERMANENT_FAILURE || second == PushUploadOutcome.PERMANENT_FAILURE ->
                PushUploadOutcome.PERMANENT_FAILURE
            first == PushUploadOutcome.SUCCESS || second == PushUploadOutcome.SUCCESS ->
                PushUploadOutcome.SUCCESS
            else -> PushUploadOutcome.NOTHING_PENDING
        }
    }

    // Stores the registration only if the token, selected provider and generation still match this upload.
    @JvmStatic
    private fun persistVerifiedRegistration(
        context: Context,
        provider: String,
        token: String,
        generation: Int,
        userId: String,
        installationDeviceId: String,
        appVersion: String,
    ): Boolean {
        val normalizedProvider = provider.trim().lowercase(Locale.ROOT)
        if (normalizedProvider != "fcm" && normalizedProvider != "huawei") return false

        val prefs = context.getSharedPreferences(
            "FlutterSharedPreferences",
            Context.MODE_PRIVATE,
        )
        val acceptedToken = token.trim()
        // Any change to the token, the selected provider or the generation since the request was
        // built marks the success as stale and writes nothing.
        if (prefs.getString("flutter.${normalizedProvider}_token", null).orEmpty().trim() != acceptedToken ||
            prefs.getString("flutter.push_selected_provider", null)
                .orEmpty()
                .trim()
                .lowercase(Locale.ROOT) != normalizedProvider ||
            readGeneration(prefs, normalizedProvider) != generation.toLong()
        ) {
            PushTokenScheduler.logInfo("push.registration.stale_success", "provider" to normalizedProvider)
            return false
        }

        // Stored as an Int under both the generic and provider-specific keys below.
        val registeredAt = NativeCallHelper.currentEpochSeconds()
        // The stored hash is computed locally from the accepted token.
        val tokenHash = if (acceptedToken.isEmpty()) {
            ""
        } else {
            MessageDigest.getInstance("SHA-256")
                .digest(acceptedToken.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
        }
        // Writes every key loadRegistration compares, so queued receipts match this token
        // afterwards, and clears earlier invalidation and error keys; a failed commit returns
        // false and the caller retries.
        return prefs.edit()
            .putBoolean("flutter.push_registration_registered", true)
            .putString("flutter.push_availability", "available")
            .putString("flutter.push_registration_provider", normalizedProvider)
            .putString("flutter.push_registration_user_id", userId)
            .putString("flutter.push_registration_device_id", installationDeviceId)
            .putString("flutter.push_registration_app_version", appVersion)
            .putString("flutter.push_registration_token_hash", tokenHash)
            .putInt("flutter.push_registration_at", registeredAt)
            .putBoolean("flutter.${normalizedProvider}_registration_registered", true)
            .putInt("flutter.${normalizedProvider}_registration_success_generation", generation)
            .putString("flutter.${normalizedProvider}_registration_provider", normalizedProvider)
            .putString("flutter.${normalizedProvider}_registration_user_id", userId)
            .putString("flutter.${normalizedProvider}_registration_device_id", installationDeviceId)
            .putString("flutter.${normalizedProvider}_registration_app_version", appVersion)
            .putString("flutter.${normalizedProvider}_registration_token_hash", tokenHash)
            .putString("flutter.${normalizedProvider}_token_user_id", userId)
            .putInt("flutter.${normalizedProvider}_last_registration_at", registeredAt)
            .remove("flutter.push_registration_invalidation_reason")
            .remove("flutter.${normalizedProvider}_registration_invalidation_reason")
            .remove("flutter.last_${normalizedProvider}_error")
            .remove("flutter.last_${normalizedProvider}_error_at")
            .commit()
    }

    @JvmStatic
    private fun readGeneration(
        prefs: android.content.SharedPreferences,
        provider: String,
    ): Long {
        // Accepts Int or Long exactly as uploadPushToken does, so the generation captured before
        // the request and the one read here compare alike.
        return when (val value = prefs.all["flutter.${provider}_registration_generation"]) {
            is Int -> value.toLong()
            is Long -> value
            else -> 0L
        }
    }

    @JvmStatic
    fun postJson(
        accessToken: String,
        endpoint: String,
        body: JSONObject,
        connectTimeoutMs: Int,
        readTimeoutMs: Int,
    ): PushHttpResult {
        var connection: HttpsURLConnection? = null
        return try {
            val bytes = body.toString().toByteArray(Charsets.UTF_8)
            connection = (URL(endpoint).openConnection() as HttpsURLConnection).apply {
                requestMethod = "POST"
                // Timeouts are clamped to 1–10 s; for example 2_500 is kept and 30_000 becomes
                // 10_000.
                connectTimeout = connectTimeoutMs.coerceIn(1_000, 10_000)
                readTimeout = readTimeoutMs.coerceIn(1_000, 10_000)
                doOutput = true
                setRequestProperty("Authorization", "Bearer $accessToken")
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // The body length is known up front.
                setFixedLengthStreamingMode(bytes.size)
            }
            connection.outputStream.use { output -> output.write(bytes) }
            // responseCode returns 4xx and 5xx codes as values rather than throwing, so those
            // reach the classification below.
            val status = connection.responseCode
            PushHttpResult(
                responseClass = when (status) {
                    in 200..299 -> "success"
                    401 -> "unauthorized"
                    in 400..499 -> "client_error"
                    in 500..599 -> "server_error"
                    else -> "http_response"
                },
                status = status,
                errorClass = null,
            )
        } catch (error: Exception) {
            PushHttpResult(
                responseClass = "network_error",
                status = null,
                errorClass = error.javaClass.simpleName,
            )
        } finally {
            // Runs on both the success and exception paths, releasing the connection either way.
            connection?.disconnect()
        }
    }

    @JvmStatic
    fun buildReceiptEvent(
        context: Context,
        payload: Map<String, Any?>,
        eventId: String,
        provider: String,
        receiptType: String,
        createdAt: Long,
    ): JSONObject {
        val body = JSONObject()
            .put("eventId", eventId)
            .put("provider", provider)
            .put("eventType", payload["eventType"] as String?
                ?: payload["event_type"] as String?)
            .put("receiptType", receiptType)
            .put("observedAt", createdAt)
            .put(
                "deviceId",
                context.getSharedPreferences(
                    "FlutterSharedPreferences",
                    Context.MODE_PRIVATE,
                ).getString("flutter.device_id", null).orEmpty(),
            )
            .put("messageId", payload["messageId"] as String?
                ?: payload["message_id"] as String?)
            .put("conversationId", payload["conversationId"] as String?
                ?: payload["conversation_id"] as String?
                ?: payload["roomId"] as String?
                ?: payload["room_id"] as String?)
        // Added only when non-blank and untrimmed here; handleReceipt later overwrites or removes
        // it with the trimmed registration value.
        val securityDeviceId = securityDeviceId(context)
        if (securityDeviceId.isNotBlank()) {
            body.put("securityDeviceId", securityDeviceId)
        }
        return body
    }
}

/*
 * Native side of push handling for calls and notifications, kept in one singleton whose methods
 * share state through SharedPreferences files, claim files under filesDir and a set of monitor
 * objects. Incoming push data passes through evaluateForegroundSuppression and
 * acquirePresentationClaim before presentNotification posts or skips a system notification, while
 * resolveCallIdentity and verifyCallSignature turn a payload into checked call ids. Task-removal
 * reports are queued in preferences by notifyTaskRemoved and drained by drainTaskRemovedQueue,
 * either on a fresh thread or from a scheduled job, until the server gives a final outcome. The
 * runtime visibility setters depend on call order, because each later flag is cleared or masked by
 * an earlier one. The remaining methods record push-provider diagnostics under flutter-prefixed
 * keys and vet local PDF paths.
 */
package app.fenrerix.nativecall

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.Process
import android.util.Log
import androidx.core.app.NotificationCompat
import app.tokenstore.SecureTokenStore
import app.fenrerix.app.MainActivity
import app.fenrerix.app.R
import app.fenrerix.app.FenrerixActiveCallForegroundService
import app.fenrerix.app.FenrerixApplication
import app.fenrerix.app.FenrerixCallTaskRemovedJobService
import app.fenrerix.app.FenrerixNativeCallActionJobService
import app.fenrerix.app.FenrerixNativeCallTimeoutBackupJobService
import app.fenrerix.app.FenrerixNativeCallTimeoutReceiver
import bridge.NativeBridge
import io.flutter.plugin.common.MethodChannel
import app.fenrerix.nativecall.NotificationPrefs as NativePushChecks
import app.fenrerix.nativecall.NativeCallPushSignaturePolicy as SignatureKeySet
import app.fenrerix.nativecall.VerificationResult as SignatureCheck
import app.fenrerix.nativecall.VerifiedKey as Verified
import app.fenrerix.nativecall.IdentityValidationException as CanonicalPushException
import app.fenrerix.nativecall.PushFailureException as PdfRequestException
import app.fenrerix.nativecall.PushFailureException
import app.fenrerix.nativecall.UnsignedResult.INSTANCE as Skipped
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.Signature
import java.util.Base64
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import javax.net.ssl.HttpsURLConnection

object NativeCallHelper {

    /**
     * Log tag used by logTrace, so every key=value line written through logTrace or logEvent
     * appears under this one tag.
     */
    private const val TAG = "CallActionTrace"
    /**
     * Preference file for the native copy of the runtime flags named just below;
     * readNativeRuntimeState reads it and the set* methods write it, always under runtimeLock.
     */
    private const val PREFS = "fenrerix_native_push_runtime"
    private const val PROCESS_FOREGROUND = "process_foreground"
    private const val ACTIVITY_RESUMED = "activity_resumed"
    private const val ACTIVITY_VISIBLE = "activity_visible"
    private const val CONVERSATION_VISIBLE = "conversation_visible"
    private const val CURRENT_CONVERSATION_ID = "current_conversation_id"
    /**
     * Holds suppression_ keys, each mapping a hashed call id to an expiry time in epoch
     * milliseconds; it is written by suppressCallNotification and read by presentNotification.
     */
    private const val CALL_DEDUPE_PREFS = "fenrerix_call_notification_dedupe"
    /**
     * Holds event_ keys, each naming a presentation digest and storing an expiry time in
     * milliseconds; acquirePresentationClaim prunes expired keys on every call.
     */
    private const val PRESENTATION_DEDUPE_PREFS = "fenrerix_notification_presentation_dedupe"
    private const val PRESENTATION_DEDUPE_KEY_PREFIX = "event_"
    /**
     * File for the native call-action queue; NATIVE_ACTION_KEY in it holds a JSON array that
     * takePendingNativeAction reads from the front.
     */
    private const val NATIVE_ACTION_PREFS = "fenrerix_native_call_actions_v1"
    /**
     * Cap applied only while getNativeActionPrefs merges the legacy queue; the oldest entries at
     * the front of the array are dropped first.
     */
    private const val NATIVE_ACTION_MAX = 16
    /**
     * Key of the older queue in FlutterSharedPreferences; getNativeActionPrefs imports it once and
     * then deletes it.
     */
    private const val LEGACY_FLUTTER_ACTION_KEY = "flutter.pending_native_call_actions"
    private const val NATIVE_ACTION_KEY = "pending_native_call_actions"
    /**
     * Marker written in the same commit as the merged queue, so the import runs at most once after
     * it succeeds.
     */
    private const val NATIVE_ACTION_IMPORT_KEY = "legacy_flutter_queue_imported"
    private const val SOCKET_CONNECTED = "socket_connected"
    private const val USER_PRESENCE = "user_presence"
    private const val FLUTTER_ACTIVE_ROOM_ID = "flutter.active_room_id"
    private const val FLUTTER_PROCESS_FOREGROUND = "flutter.app_process_foreground"
    private const val FLUTTER_ACTIVITY_RESUMED = "flutter.app_activity_resumed"
    private const val FLUTTER_ACTIVITY_VISIBLE = "flutter.app_activity_visible"
    private const val FLUTTER_CONVERSATION_VISIBLE = "flutter.conversation_visible"
    private const val FLUTTER_CURRENT_CONVERSATION_ID = "flutter.current_conversation_id"
    /**
     * File for the task-removed queue; TASK_REMOVED_PENDING_KEY in it stores a JSON array that
     * enqueueTaskRemovedIntent keeps to at most 8 records.
     */
    private const val TASK_REMOVED_PREFS = "fenrerix_call_task_removed_v1"
    private const val TASK_REMOVED_PENDING_KEY = "pending_intents_v1"
    /**
     * Fixed job id, so each scheduleTaskRemovedJob call replaces the pending job for this queue
     * instead of adding another one.
     */
    private const val TASK_REMOVED_JOB_ID = 5917697
    /**
     * Prefix of the keys built by suppressionKey; pruneSuppressionKeys only looks at keys that
     * carry it.
     */
    private const val SUPPRESSION_PREFIX = "suppression_"
    /**
     * Suppression window of 180,000 ms, which is three minutes after suppressCallNotification
     * runs.
     */
    private const val INCOMING_CALL_SUPPRESSION_TTL_MILLISECONDS = 180_000L
    /**
     * Diagnostic keys in FlutterSharedPreferences written by the record* methods below; the
     * flutter. prefix is the one the Dart shared_preferences plugin uses, so the Dart side can
     * read them.
     */
    private const val HUAWEI_UPLOAD_PENDING = "flutter.huawei_upload_pending"
    private const val HUAWEI_UPLOAD_QUEUED_AT = "flutter.huawei_upload_queued_at"
    private const val HUAWEI_UPLOAD_QUEUE_REASON = "flutter.huawei_upload_queue_reason"
    private const val HUAWEI_UPLOAD_RESPONSE_CLASS = "flutter.huawei_upload_response_class"
    private const val HUAWEI_UPLOAD_FINISHED_AT = "flutter.huawei_upload_finished_at"
    private const val HUAWEI_UPLOAD_HTTP_STATUS = "flutter.huawei_upload_http_status"
    private const val HUAWEI_UPLOAD_ERROR_CLASS = "flutter.huawei_upload_error_class"
    private const val HUAWEI_TOKEN_REQUEST_STATE = "flutter.huawei_token_request_state"
    private const val HUAWEI_TOKEN_CALLBACK_STATE = "flutter.huawei_token_callback_state"
    private const val HUAWEI_TOKEN_REQUEST_ERROR_AT = "flutter.huawei_token_request_error_at"
    private const val HUAWEI_TOKEN_CALLBACK_ERROR_AT = "flutter.huawei_token_callback_error_at"
    private const val HUAWEI_TOKEN_REQUEST_ERROR_CODE = "flutter.huawei_token_request_error_code"
    private const val HUAWEI_TOKEN_REQUEST_ERROR_CLASS = "flutter.huawei_token_request_error_class"
    private const val HUAWEI_TOKEN_CALLBACK_ERROR_CODE = "flutter.huawei_token_callback_error_code"
    private const val HUAWEI_TOKEN_CALLBACK_ERROR_CLASS = "flutter.huawei_token_callback_error_class"
    private const val HUAWEI_TOKEN_REQUEST_SOURCE = "flutter.huawei_token_request_source"
    private const val HUAWEI_TOKEN_CALLBACK_SOURCE = "flutter.huawei_token_callback_source"
    private const val HUAWEI_TOKEN_CALLBACK_LATE = "flutter.huawei_token_callback_late"
    private const val HUAWEI_TOKEN_REQUEST_SUCCESS_AT = "flutter.huawei_token_request_success_at"
    private const val HUAWEI_TOKEN_CALLBACK_SUCCESS_AT = "flutter.huawei_token_callback_success_at"
    private const val HUAWEI_TOKEN_HASH = "flutter.huawei_token_hash"
    private const val HUAWEI_TOKEN_REQUEST_STATUS_CODE = "flutter.huawei_token_request_status_code"
    private const val HUAWEI_TOKEN_CALLBACK_TIMEOUT_AT = "flutter.huawei_token_callback_timeout_at"

    @JvmField
    var bridge: NativeBridge? = null

    @JvmField
    var runtimeConfig: MethodChannel? = null

    @JvmField
    val retryDelaysMs = longArrayOf(0, 400, 1500, 4000, 10000, 30000, 60000, 90000, 125000)

    /**
     * Guards reads and writes of CALL_DEDUPE_PREFS in presentNotification and
     * suppressCallNotification, so a check and a write never interleave.
     */
    @JvmField
    val dedupeLock = Any()

    /**
     * Guards the task-removed queue key; every read-modify-write of that key runs under it, so a
     * concurrent enqueue and removal cannot drop each other's entries.
     */
    @JvmField
    val taskRemovedLock = Any()

    /**
     * Serializes whole drains of the task-removed queue, so two threads never post the same
     * request at once; network calls run while it is held.
     */
    @JvmField
    val retryLock = Any()

    /**
     * Guards the native action queue, including the one-time import that getNativeActionPrefs
     * performs when removeNativeAction or takePendingNativeAction calls it.
     */
    @JvmField
    val nativeActionLock = Any()

    /**
     * Guards the dedupe keys in both preference files while a claim is taken or released; the
     * claim files give the exclusion across processes.
     */
    @JvmField
    val presentationLock = Any()

    /**
     * Held by every runtime-flag setter and by evaluateForegroundSuppression, so a snapshot never
     * mixes values from before and after one setter's commit.
     */
    @JvmField
    val runtimeLock = Any()

    /** logTrace under the name the call-action journal uses. */
    @JvmStatic
    fun logEvent(vararg pairs: Pair<String, Any?>) = logTrace(*pairs)

    /**
     * Joins the pairs as key=value separated by spaces, e.g. ("a" to 1, "b" to null) logs "a=1
     * b=null"; runCatching keeps a logging failure from reaching the caller.
     */
    @JvmStatic
    fun logTrace(vararg pairs: Pair<String, Any?>) {
        runCatching {
            Log.i(TAG, pairs.joinToString(" ") { "${it.first}=${it.second}" })
        }
    }

    /**
     * Compares each recorded id with each incoming id, so a record keyed by its event id still
     * matches a push that carries only the call id. A blank recorded id never matches, so two
     * empty ids do not count as the same call. Example: record ("", "c1") against incoming ("e9",
     * "c1") returns true through recordCallId == incomingCallId.
     */
    @JvmStatic
    fun matchesCallIdentity(
        recordEventId: String,
        recordCallId: String,
        incomingEventId: String,
        incomingCallId: String,
    ): Boolean {
        val candidates = arrayOf(
            recordEventId to incomingEventId,
            recordEventId to incomingCallId,
            recordCallId to incomingEventId,
            recordCallId to incomingCallId,
        )
        for ((recorded, incoming) in candidates) {
            if (!recorded.isBlank() && recorded == incoming) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun evaluateForegroundSuppression(context: Context, data: Map<String, String>): PresentationDecision {
        // The snapshot is read under runtimeLock, so all flags come from the same state that one
        // setter committed.
        val snapshot = synchronized(runtimeLock) { readNativeRuntimeState(context) }
        val conversationVisible = snapshot.conversationVisible
        val visibleConversationId = snapshot.currentConversationId
        // The ?: chain takes the first key that is present even when its value is blank, e.g.
        // conversationId "" with roomId "r1" yields "", which falls through to
        // missing_destination_conversation.
        val conversationId = (
            data["conversationId"] ?: data["conversation_id"] ?: data["roomId"] ?: data["room_id"]
            ).orEmpty().trim()
        val eventType = (data["eventType"] ?: data["event_type"] ?: data["type"])
            .orEmpty().trim().lowercase(Locale.ROOT)
        // Plain messages, reactions and any message_ subtype count as messages; only these reach
        // the foreground_message_handled_in_app reason.
        val isMessage = eventType == "message" || eventType == "chat_message" ||
            eventType == "chat_reaction" || eventType.startsWith("message_")
        val exactConversation = conversationId.isNotEmpty() && conversationVisible &&
            visibleConversationId.isNotEmpty() && visibleConversationId == conversationId
        // The first matching branch wins, so a process in the background is never suppressed, even
        // for the open conversation. Example: in the foreground with "r1" open, a message for "r2"
        // gives foreground_message_handled_in_app, while a non-message alert for "r2" gives
        // different_conversation and is shown.
        val reason = when {
            !snapshot.processForeground -> "process_background"
            !snapshot.activityResumed -> "activity_not_resumed"
            !snapshot.activityVisible -> "activity_not_visible"
            exactConversation -> "exact_visible_conversation"
            isMessage -> "foreground_message_handled_in_app"
            conversationId.isEmpty() -> "missing_destination_conversation"
            !conversationVisible -> "conversation_not_visible"
            visibleConversationId.isEmpty() -> "missing_visible_conversation"
            visibleConversationId != conversationId -> "different_conversation"
            else -> "exact_visible_conversation"
        }
        // Only the two reasons below suppress. Every other reason lets the notification be shown.
        // A suppressed event is shown in the app, so a system notification for it is cancelled.
        val suppressed = reason == "exact_visible_conversation" || reason == "foreground_message_handled_in_app"
        return PresentationDecision(snapshot, suppressed, reason, suppressed)
    }

    @JvmStatic
    fun drainTaskRemovedQueue(context: Context): CompletionAction = synchronized(retryLock) {
        val app = context.applicationContext
        // This is a snapshot of the queue, so removals made during the loop change the stored list
        // but not the list being iterated.
        val queue = readPendingIntents(app)
        if (queue.isEmpty()) {
            CompletionAction.COMPLETE
        } else {
            var retry = false
            for (intent in queue) {
                // Expired entries are dropped without a request, which keeps records past their
                // 24-hour span from being sent.
                if (intent.expiresAtMs <= System.currentTimeMillis()) {
                    removeTaskRemovedIntent(app, intent.requestId)
                    continue
                }
                // The identity is re-read for each entry. Entries queued for another user,
                // installation or security device are dropped, so old reports never go out under a
                // new account's token.
                val identity = readIdentity(app)
                if (identity.isUsable) {
                    if (identity.userId != intent.userId ||
                        identity.installationId != intent.installationId ||
                        identity.securityDeviceId != intent.securityDeviceId
                    ) {
                        removeTaskRemovedIntent(app, intent.requestId)
                        continue
                    }
                    // A token read failure counts as no token; the entry then stays queued and
                    // marks the drain for retry.
                    val token = runCatching {
                        SecureTokenStore.getAccessToken(app)
                    }.getOrNull().orEmpty()
                    if (!token.isBlank()) {
                        // postTaskRemovedRequest never throws, so the classifier also sees network
                        // failures as a response with a null status code.
                        val outcome = ResponseClassifier.classifyResponse(
                            postTaskRemovedRequest(intent, token),
                            intent,
                        )
                        // Outcome ordinals: 0 and 2 are final and drop the entry, 1 is retried later.
                        when (outcome.ordinal) {
                            0 -> {
                                removeTaskRemovedIntent(app, intent.requestId)
                                continue
                            }
                            1 -> Unit
                            2 -> {
                                removeTaskRemovedIntent(app, intent.requestId)
                                continue
                            }
                            else -> throw NoWhenBranchMatchedException()
                        }
                    }
                }
                // Reached when the identity is unusable, the token is blank or the outcome is the
                // retryable one, so the entry stays and the caller is told to retry.
                retry = true
            }
            // The queue is re-read rather than the snapshot reused, so entries that
            // notifyTaskRemoved added during the drain also produce RETRY.
            if (readPendingIntents(app).isNotEmpty() || retry) CompletionAction.RETRY else CompletionAction.COMPLETE
        }
    }

    @JvmStatic
    fun notifyTaskRemoved(service: FenrerixActiveCallForegroundService, rawCallId: String?) {
        val context = service.applicationContext
        val callId = CallTaskRemovedUtils.normalizeCallId(rawCallId) ?: return
        val identity = readIdentity(context)
        // Without a usable identity nothing is queued, because the drain could not send the report
        // with a matching owner.
        if (!identity.isUsable) return
        val now = System.currentTimeMillis()
        val userId = identity.userId
        val installationId = identity.installationId
        val securityDeviceId = identity.securityDeviceId
        // These checks throw instead of returning, so a malformed stored id reaches the caller as
        // an IllegalArgumentException.
        if (!CallTaskRemovedUtils.safeId(userId)) {
            throw IllegalArgumentException("TASK_REMOVED_USER_INVALID")
        }
        if (!CallTaskRemovedUtils.safeId(installationId)) {
            throw IllegalArgumentException("TASK_REMOVED_INSTALLATION_INVALID")
        }
        if (!CallTaskRemovedUtils.safeId(securityDeviceId)) {
            throw IllegalArgumentException("TASK_REMOVED_SECURITY_DEVICE_INVALID")
        }
        val normalizedCallId = CallTaskRemovedUtils.normalizeCallId(callId)
            ?: throw IllegalArgumentException("TASK_REMOVED_CALL_ID_INVALID")
        // Request id: SHA-256 over a domain prefix and length-prefixed identity parts.
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(CallTaskRemovedUtils.REQUEST_ID_DOMAIN)
        // Each part gets a 4-byte big-endian length before it, so boundaries count: ("ab", "c")
        // and ("a", "bc") hash differently. The same four values always give the same id, so a
        // repeat call for the same call is deduplicated in enqueueTaskRemovedIntent.
        for (part in listOf(userId, installationId, securityDeviceId, normalizedCallId)) {
            val bytes = part.toByteArray(Charsets.UTF_8)
            digest.update(ByteBuffer.allocate(4).putInt(bytes.size).array())
            digest.update(bytes)
        }
        // The 32-byte digest becomes 43 URL-safe base64 characters without padding.
        val requestId = Base64.getUrlEncoder().withoutPadding().encodeToString(digest.digest())
        val record = RemovedRecord(
            requestId = requestId,
            callId = callId,
            userId = identity.userId,
            installationId = identity.installationId,
            securityDeviceId = identity.securityDeviceId,
            queuedAtMs = now,
            expiresAtMs = now + 86_400_000L,
        )
        // The read, merge and write of the queue happen under one lock; commit is synchronous and
        // its boolean decides whether any work is scheduled.
        val accepted = synchronized(taskRemovedLock) {
            val prefs = context.applicationContext.getSharedPreferences(
                TASK_REMOVED_PREFS,
                Context.MODE_PRIVATE,
            )
            val current = enqueueTaskRemovedIntent(
                prefs.getString(TASK_REMOVED_PENDING_KEY, null),
                record,
                now,
            )
            prefs.edit().putString(TASK_REMOVED_PENDING_KEY, current).commit()
        }
        // The job is a persisted backup that needs network; the thread tries at once. Both end up
        // in drainTaskRemovedQueue and are serialized by retryLock.
        if (accepted) {
            scheduleTaskRemovedJob(context)
            Thread { drainTaskRemovedQueue(context) }.start()
        }
    }

    @JvmStatic
    fun removeTaskRemovedIntent(
        context: Context,
        requestId: String,
    ) = synchronized(taskRemovedLock) {
        val prefs = context.applicationContext.getSharedPreferences(
            TASK_REMOVED_PREFS,
            Context.MODE_PRIVATE,
        )
        val current = parsePendingIntents(prefs.getString(TASK_REMOVED_PENDING_KEY, null))
        val serialized = serializeTaskRemovedIntents(
            ArrayList(current.filterNot { it.requestId == requestId }),
        )
        val editor = prefs.edit()
        // The key is removed when nothing valid remains, so a later read of the missing key parses
        // to an empty list; the return value is the commit result.
        if (parsePendingIntents(serialized).isEmpty()) {
            editor.remove(TASK_REMOVED_PENDING_KEY)
        } else {
            editor.putString(TASK_REMOVED_PENDING_KEY, serialized)
        }
        editor.commit()
    }

    @JvmStatic
    fun postTaskRemovedRequest(
        intent: RemovedRecord,
        token: String,
    ): TaskRemovedHttpResponse {
        var connection: HttpsURLConnection? = null
        return try {
            val body = JSONObject()
                .put("contractVersion", "call-task-removed.v1")
                .put("requestId", intent.requestId)
                .put("callId", intent.callId)
                .toString()
            val bytes = body.toByteArray(Charsets.UTF_8)
            // A body over 2048 bytes is answered locally with a synthetic 400 and no connection is
            // opened; connection stays null, so the finally block has nothing to close.
            if (bytes.size > 2048) {
                TaskRemovedHttpResponse(400, "")
            } else {
                connection = (
                    URL("https://chat-service.example/api/chat/calls/task-removed")
                        .openConnection() as HttpsURLConnection
                    )
                connection.requestMethod = "POST"
                connection.connectTimeout = 8000
                connection.readTimeout = 8000
                connection.doOutput = true
                connection.setRequestProperty("Authorization", "Bearer $token")
                connection.setRequestProperty(
                    "X-Fenrerix-Installation-Id",
                    intent.installationId,
                )
                connection.setRequestProperty(
                    "Content-Type",
                    "application/json; charset=utf-8",
                )
                // Fixed-length streaming sends a Content-Length header and lets the connection
                // skip buffering the whole body.
                connection.setFixedLengthStreamingMode(bytes.size)
                connection.outputStream.use { it.write(bytes) }
                val code = connection.responseCode
                // Non-2xx answers are read from errorStream, which can be null; the ?. chain then
                // turns it into an empty body.
                val stream = if (code in 200..299) {
                    connection.inputStream
                } else {
                    connection.errorStream
                }
                val responseBody = stream?.bufferedReader(Charsets.UTF_8)
                    ?.use { reader ->
                        val output = StringBuilder()
                        val buffer = CharArray(1024)
                        // The limit is checked before each read, so a body can grow to 16384
                        // characters plus one more 1024-character chunk before reading stops.
                        while (output.length <= 16384) {
                            val count = reader.read(buffer)
                            if (count < 0) break
                            output.append(buffer, 0, count)
                        }
                        output.trim().toString()
                    }.orEmpty()
                TaskRemovedHttpResponse(code, responseBody)
            }
        } catch (e: Exception) {
            // Timeouts (8 s to connect, 8 s to read), TLS errors and I/O failures all end up here
            // as a null status code.
            TaskRemovedHttpResponse(null, "")
        } finally {
            connection?.disconnect()
        }
    }

    @JvmStatic
    fun readLongValue(key: String, values: Map<String, *>): Long =
        when (val value = values[key]) {
            is Int -> value.toLong()
            is Long -> value
            else -> 0L
        }

    @JvmStatic
    fun parsePendingIntents(value: String?): List<RemovedRecord> {
        if (value.isNullOrBlank() || value.length > 65536) {
            return emptyList()
        }
        return runCatching {
            val array = JSONArray(value)
            ArrayList<RemovedRecord>().also { result ->
                for (index in 0 until minOf(array.length(), 32)) {
                    val item = array.optJSONObject(index) ?: continue
                    parseTaskRemovedIntent(item)?.let(result::add)
                }
            }
        }.getOrDefault(emptyList())
    }

    @JvmStatic
    fun pruneSuppressionKeys(
        prefs: SharedPreferences,
        now: Long,
    ) {
        val expired = prefs.all.filter { (key, value) ->
            key.startsWith(SUPPRESSION_PREFIX) &&
                (value as? Long ?: 0L) <= now
        }.keys
        if (expired.isEmpty()) return
        val editor = prefs.edit()
        expired.forEach(editor::remove)
        editor.commit()
    }

    @JvmStatic
    fun serializeTaskRemovedIntents(intents: ArrayList<RemovedRecord>): String {
        val array = JSONArray()
        for (intent in intents) {
            array.put(
                JSONObject()
                    .put("version", 1)
                    .put("requestId", intent.requestId)
                    .put("callId", intent.callId)
                    .put("userId", intent.userId)
                    .put("installationId", intent.installationId)
                    .put("securityDeviceId", intent.securityDeviceId)
                    .put("queuedAtMs", intent.queuedAtMs)
                    .put("expiresAtMs", intent.expiresAtMs)
            )
        }
        return array.toString()
    }

    @JvmStatic
    fun parseTaskRemovedIntent(value: JSONObject): RemovedRecord? {
        if (value.optInt("version", 0) != 1) return null
        val requestId = value.optString("requestId").trim()
        val callId = value.optString("callId").trim()
        val userId = value.optString("userId").trim()
        val installationId = value.optString("installationId").trim()
        val securityDeviceId = value.optString("securityDeviceId").trim()
        val queuedAtMs = value.optLong("queuedAtMs", -1L)
        val expiresAtMs = value.optLong("expiresAtMs", -1L)
        if (!CallTaskRemovedUtils.requestIdPattern.matches(requestId) ||
            CallTaskRemovedUtils.normalizeCallId(callId) == null ||
            !CallTaskRemovedUtils.safeId(userId) ||
            !CallTaskRemovedUtils.safeId(installationId) ||
            !CallTaskRemovedUtils.safeId(securityDeviceId) ||
            queuedAtMs < 0 ||
            expiresAtMs <= queuedAtMs ||
            expiresAtMs - queuedAtMs > 86_400_000L
        ) {
            return null
        }
        return RemovedRecord(
            requestId = requestId,
            callId = callId,
            userId = userId,
            installationId = installationId,
            securityDeviceId = securityDeviceId,
            queuedAtMs = queuedAtMs,
            expiresAtMs = expiresAtMs,
        )
    }

    @JvmStatic
    fun enqueueTaskRemovedIntent(
        current: String?,
        intent: RemovedRecord,
        now: Long,
    ): String {
        val result = parsePendingIntents(current)
            .filter { it.expiresAtMs > now }
            .toMutableList()
        if (result.none { it.requestId == intent.requestId }) {
            result.add(intent)
        }
        // Sorting oldest first and trimming from the front keeps the newest 8. Example: 8 live
        // entries plus a new one make 9, and the earliest queuedAtMs is dropped.
        result.sortBy(RemovedRecord::queuedAtMs)
        while (result.size > 8) {
            result.removeAt(0)
        }
        return serializeTaskRemovedIntents(ArrayList(result))
    }

    @JvmStatic
    fun scheduleTaskRemovedJob(context: Context) {
        val app = context.applicationContext
        val job = JobInfo.Builder(
            TASK_REMOVED_JOB_ID,
            ComponentName(app, FenrerixCallTaskRemovedJobService::class.java),
        )
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPersisted(true)
            .setBackoffCriteria(15_000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
            .build()
        runCatching {
            (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler)
                .schedule(job)
        }
    }

    @JvmStatic
    fun scheduleNativeCallActionJob(context: Context) {
        val app = context.applicationContext
        val job = JobInfo.Builder(
            5917698,
            ComponentName(app, FenrerixNativeCallActionJobService::class.java),
        )
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPersisted(true)
            .setBackoffCriteria(15_000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
            .build()
        runCatching {
            (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler)
                .schedule(job)
        }
    }

    @JvmStatic
    fun readIdentity(context: Context): RemovedOwnerIdentity {
        val prefs = context.applicationContext.getSharedPreferences(
            "FlutterSharedPreferences",
            Context.MODE_PRIVATE,
        )
        return RemovedOwnerIdentity(
            userId = prefs.getString("flutter.user_id", null).orEmpty().trim(),
            installationId = prefs.getString("flutter.device_id", null).orEmpty().trim(),
            securityDeviceId = prefs.getString(
                "flutter.security_server_device_record_id",
                null,
            ).orEmpty().trim(),
            loggedIn = prefs.getBoolean("flutter.is_logged_in", false),
        )
    }

    /**
     * Owner of a call action: the same stored ids as readIdentity, as the identity whose digest a
     * claim stores as ownerBinding and dispatch compares against.
     */
    @JvmStatic
    fun readUserCredentials(context: Context): NativeCallActionOwnerIdentity {
        val identity = readIdentity(context)
        return NativeCallActionOwnerIdentity(identity.userId, identity.installationId, identity.securityDeviceId, identity.loggedIn)
    }

    @JvmStatic
    fun readDeviceIdentity(context: Context): NativeCallActionOwnerIdentity {
        val applicationContext = context.applicationContext
        val prefs = applicationContext.getSharedPreferences(
            "FlutterSharedPreferences",
            Context.MODE_PRIVATE,
        )
        return NativeCallActionOwnerIdentity(
            prefs.getString("flutter.user_id", null).orEmpty().trim(),
            prefs.getString("flutter.device_id", null).orEmpty().trim(),
            prefs.getString("flutter.security_server_device_record_id", null).orEmpty().trim(),
            NativePushChecks.isUserLoggedIn(applicationContext),
        )
    }

    @JvmStatic
    fun readHuaweiRegistrationState(context: Context): HuaweiFallbackIdentity {
        val applicationContext = context.applicationContext
        val preferences = applicationContext.getSharedPreferences(
            "FlutterSharedPreferences",
            Context.MODE_PRIVATE,
        )
        val packageInfo = applicationContext.packageManager
            .getPackageInfo(applicationContext.packageName, 0)
        // longVersionCode exists from API 28; older releases only have the int versionCode.
        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode.toLong()
        }
        // Combines name and code, e.g. "2.4.0+57"; comparing it with the stored registration
        // version makes any app update mark the registration as not current.
        val appVersion = "${packageInfo.versionName}+$versionCode"
        fun readTrimmed(key: String) = preferences.getString(key, null).orEmpty().trim()
        fun readLowercase(key: String) = readTrimmed(key).lowercase(Locale.ROOT)
        val userId = readTrimmed("flutter.user_id")
        val deviceId = readTrimmed("flutter.device_id")
        val securityDeviceId = readTrimmed("flutter.security_server_device_record_id")
        val token = readTrimmed("flutter.huawei_token")
        // The token hash is lowercase SHA-256 hex; the stored hashes are lowercased before
        // comparison, so only a difference in case is not treated as a mismatch.
        val tokenHash = if (token.isEmpty()) "" else sha256Hex(token)
        val pushTokenHash = readLowercase("flutter.push_registration_token_hash")
        val huaweiTokenHash = readLowercase("flutter.huawei_registration_token_hash")
        // The generation is read from the full map because it may be stored as Int or as Long;
        // updatePushProvider increases it when the provider changes.
        val generation = readLongValue("flutter.huawei_registration_generation", preferences.all)
        // The registration counts as current only when every stored record agrees with this install.
        val registrationCurrent = preferences.getBoolean("flutter.push_registration_registered", false) &&
            preferences.getBoolean("flutter.huawei_registration_registered", false) &&
            readLowercase("flutter.push_selected_provider") == "huawei" &&
            readLowercase("flutter.push_registration_provider") == "huawei" &&
            readTrimmed("flutter.push_registration_user_id") == userId &&
            readTrimmed("flutter.push_registration_device_id") == deviceId &&
            readTrimmed("flutter.huawei_registration_user_id") == userId &&
            readTrimmed("flutter.huawei_registration_device_id") == deviceId &&
            readLowercase("flutter.huawei_registration_provider") == "huawei" &&
            readTrimmed("flutter.huawei_registration_app_version") == appVersion &&
            readLongValue("flutter.huawei_registration_success_generation", preferences.all) == generation &&
            generation >= 1L && generation < 2147483648L &&
            readLongValue("flutter.huawei_last_registration_at", preferences.all) > 0L &&
            readTrimmed("flutter.huawei_token_user_id") == userId &&
            tokenHash.isNotEmpty() && pushTokenHash == tokenHash && huaweiTokenHash == tokenHash
        // Both the stored flag and NativePushChecks.isUserLoggedIn must report a logged-in user.
        val loggedIn = preferences.getBoolean("flutter.is_logged_in", false) &&
            NativePushChecks.isUserLoggedIn(applicationContext)
        return HuaweiFallbackIdentity(
            userId,
            deviceId,
            securityDeviceId,
            token,
            applicationContext.packageName,
            versionCode,
            loggedIn,
            registrationCurrent,
        )
    }

    @JvmStatic
    fun readPendingIntents(context: Context): List<RemovedRecord> =
        synchronized(taskRemovedLock) {
            context.applicationContext.getSharedPreferences(
                TASK_REMOVED_PREFS,
                Context.MODE_PRIVATE,
            ).getString(TASK_REMOVED_PENDING_KEY, null).let(::parsePendingIntents)
        }

    @JvmStatic
    fun removeNativeAction(context: Context, actionId: String): Boolean = synchronized(nativeActionLock) {
        val normalizedId = actionId.trim()
        if (normalizedId.isEmpty()) return false
        val preferences = getNativeActionPrefs(context)
        val queue = runCatching {
            JSONArray(preferences.getString(NATIVE_ACTION_KEY, "[]") ?: "")
        }.getOrNull() ?: return false
        val first = queue.optJSONObject(0) ?: return false
        // If the head has another id, for example because it was already removed, nothing is
        // written and false is returned.
        if (first.optString("native_action_id") != normalizedId) return false

        // The remaining entries are copied without the head, and non-object slots are dropped
        // along the way.
        val advancedQueue = JSONArray()
        for (index in 1 until queue.length()) {
            val action = queue.optJSONObject(index) ?: continue
            advancedQueue.put(action)
        }
        val editor = preferences.edit()
        if (advancedQueue.length() == 0) {
            editor.remove(NATIVE_ACTION_KEY)
        } else {
            editor.putString(NATIVE_ACTION_KEY, advancedQueue.toString())
        }
        editor.commit()
    }

    @JvmStatic
    fun takePendingNativeAction(context: Context): LinkedHashMap<String, Any?>? {
        synchronized(nativeActionLock) {
            val preferences = getNativeActionPrefs(context)
            var changed = false
            // Corrupt JSON counts as an empty queue and sets changed, so the stored key is
            // cleared.
            val queue = runCatching {
                JSONArray(preferences.getString(NATIVE_ACTION_KEY, "[]") ?: "")
            }.getOrElse {
                changed = true
                JSONArray()
            }
            val active = JSONArray()
            var first: JSONObject? = null
            for (index in 0 until queue.length()) {
                val action = queue.optJSONObject(index)
                if (action == null) {
                    changed = true
                    continue
                }
                // Both snake_case and camelCase expiry keys are accepted; the snake_case key wins
                // when it is not blank.
                val expiresAt = action.optString("expires_at").ifBlank { action.optString("expiresAt") }
                if (NativePushChecks.isExpired(expiresAt)) {
                    changed = true
                    continue
                }
                val actionId = action.optString("native_action_id")
                // A generated id is persisted because changed triggers a write, so the id handed
                // to the caller is the one removeNativeAction will later match.
                if (actionId.isBlank()) {
                    action.put("native_action_id", UUID.randomUUID().toString())
                    changed = true
                }
                // The first surviving entry in queue order is returned; it stays in active, and
                // therefore in storage.
                if (first == null) {
                    first = action
                }
                active.put(action)
            }
            if (changed) {
                val editor = preferences.edit()
                if (active.length() == 0) {
                    editor.remove(NATIVE_ACTION_KEY)
                } else {
                    editor.putString(NATIVE_ACTION_KEY, active.toString())
                }
                editor.commit()
            }
            val action = first ?: return null
            // JSONObject.NULL becomes Kotlin null, so callers see a real null; nested JSON objects
            // and arrays are passed on unchanged.
            return LinkedHashMap<String, Any?>().apply {
                val keys = action.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = action.opt(key)
                    put(key, if (value == JSONObject.NULL) null else value)
                }
            }
        }
    }

    @JvmStatic
    fun mergeActions(
        ids: LinkedHashSet<String>,
        merged: JSONArray,
        source: JSONArray,
    ) {
        for (index in 0 until source.length()) {
            val action = source.optJSONObject(index) ?: continue
            val expiresAt = action.optString("expires_at").ifBlank {
                action.optString("expiresAt")
            }
            if (NativePushChecks.isExpired(expiresAt)) continue
            val actionId = action.optString("native_action_id")
                .ifBlank { UUID.randomUUID().toString().also { action.put("native_action_id", it) } }
            if (ids.add(actionId)) merged.put(action)
        }
    }

    @JvmStatic
    fun getNativeActionPrefs(context: Context): SharedPreferences {
        val applicationContext = context.applicationContext
        val nativePrefs = applicationContext.getSharedPreferences(
            NATIVE_ACTION_PREFS,
            Context.MODE_PRIVATE,
        )
        if (!nativePrefs.getBoolean(NATIVE_ACTION_IMPORT_KEY, false)) {
            val flutterPrefs = applicationContext.getSharedPreferences(
                "FlutterSharedPreferences",
                Context.MODE_PRIVATE,
            )
            val legacy = runCatching {
                JSONArray(flutterPrefs.getString(LEGACY_FLUTTER_ACTION_KEY, "[]") ?: "")
            }.getOrElse { JSONArray() }
            val current = runCatching {
                JSONArray(nativePrefs.getString(NATIVE_ACTION_KEY, "[]") ?: "")
            }.getOrElse { JSONArray() }
            val merged = JSONArray()
            val ids = LinkedHashSet<String>()
            // The legacy queue is merged first, so its entries come before the native ones and win
            // on a duplicate id.
            mergeActions(ids, merged, legacy)
            mergeActions(ids, merged, current)
            // Trimming from the front drops the oldest entries; e.g. 20 merged actions lose their
            // first 4.
            while (merged.length() > NATIVE_ACTION_MAX) {
                merged.remove(0)
            }
            val editor = nativePrefs.edit().putBoolean(NATIVE_ACTION_IMPORT_KEY, true)
            if (merged.length() == 0) {
                editor.remove(NATIVE_ACTION_KEY)
            } else {
                editor.putString(NATIVE_ACTION_KEY, merged.toString())
            }
            // The legacy key is removed only after the merged queue and the import marker are
            // committed. If that commit fails, the marker is not stored and the next call tries
            // the import again.
            if (editor.commit()) {
                flutterPrefs.edit().remove(LEGACY_FLUTTER_ACTION_KEY).commit()
            }
        }
        return nativePrefs
    }

    @JvmStatic
    fun presentNotification(
        context: Context,
        provider: String,
        data: Map<String, String>,
    ): FenrerixNotificationPresentationResult {
        // A payload with none of the type keys is treated as system_alert.
        val rawEventType = (
            data["eventType"]
                ?: data["event_type"]
                ?: data["type"]
                ?: "system_alert"
            ).trim().lowercase(Locale.ROOT)
        val payloadType = data["type"].orEmpty().trim().lowercase(Locale.ROOT)
        // Aliases are folded into one form: call_incoming, incoming_call, or type incoming_call
        // become incoming_call; call_missed becomes missed_call; chat_message becomes message.
        val eventType = rawEventType.trim().lowercase(Locale.ROOT)
            .let {
                when {
                    it == "call_incoming" || it == "incoming_call" || payloadType == "incoming_call" -> "incoming_call"
                    it == "missed_call" || it == "call_missed" -> "missed_call"
                    it == "message" || it == "chat_message" -> "message"
                    it != "chat_reaction" && !it.startsWith("message_") && it.isBlank() -> "system_alert"
                    else -> it
                }
            }
        // The decision is computed for every type, but the incoming-call branch only takes its
        // snapshot and never applies the suppression.
        val decision = evaluateForegroundSuppression(context, data)
        if (eventType == "incoming_call") {
            // A null claim means an unexpired claim for this call already exists in preferences or
            // as a claim file, so the push is reported as a duplicate.
            val claim = acquirePresentationClaim(context, eventType, data)
                ?: return FenrerixNotificationPresentationResult(
                    decision.snapshot,
                    true,
                    "duplicate_event",
                    false,
                )
            val shown = IncomingCallNotifier.presentIncomingCall(context, provider, data)
            val callId = data["callId"] ?: data["call_id"] ?: ""
            // When nothing was shown, the claim is released so a redelivered push can try again. A
            // suppression from suppressCallNotification that has not expired keeps the claim, so
            // the same call is not presented again.
            if (!shown) {
                val suppressed = synchronized(dedupeLock) {
                    callId.trim().isNotEmpty() && run {
                        val dedupePrefs = context.getSharedPreferences(
                            CALL_DEDUPE_PREFS,
                            Context.MODE_PRIVATE,
                        )
                        val now = System.currentTimeMillis()
                        pruneSuppressionKeys(
                            dedupePrefs,
                            now,
                        )
                        dedupePrefs.getLong(suppressionKey(callId.trim()), 0L) > now
                    }
                }
                if (!suppressed) releasePresentationClaim(context, claim)
            }
            // Incoming-call results always report not suppressed; shown carries whether
            // IncomingCallNotifier put up the notification.
            return FenrerixNotificationPresentationResult(
                decision.snapshot,
                false,
                "incoming_call_not_chat_suppressed",
                shown,
            )
        }
        // The claim is taken before the suppression check, so a suppressed event keeps its claim
        // and a redelivery within the claim period reports duplicate_event.
        val claim = acquirePresentationClaim(context, eventType, data)
            ?: return FenrerixNotificationPresentationResult(
                decision.snapshot,
                true,
                "duplicate_event",
                false,
            )
        if (decision.suppressionDecision) {
            return FenrerixNotificationPresentationResult(
                decision.snapshot,
                true,
                decision.suppressionReason,
                false,
            )
        }
        // The channels are created before posting, so the channel ids used below exist when notify
        // runs.
        NotificationChannels.createChannels(context)

        val shown: Boolean

        if (eventType == "missed_call") {
            var callerName = data["callerName"] ?: data["caller_name"] ?: ""
            if (callerName.isBlank()) callerName = "ChatApp"

            val missedTitle = context.getString(2131624145)
            val missedBody = context.getString(2131624127, callerName)
            val callId = data["callId"] ?: data["call_id"] ?: ""
            // The notification id is the hash of the call id, or of resolveNotificationKey with
            // the caller name as fallback, so repeated pushes for one missed call replace the same
            // notification.
            val notificationId = (if (callId.isBlank()) resolveNotificationKey(callerName, data) else callId).hashCode()

            // setOnlyAlertOnce(true) lets an update to the same missed-call notification arrive
            // silently instead of alerting again.
            val builder = NotificationCompat.Builder(context, "fenrerix_missed_calls_v4")
                .setSmallIcon(2131165287)
                .setLargeIcon(IncomingCallNotifier.instance.loadIconBitmap(context))
                .setContentTitle(missedTitle)
                .setContentText(missedBody)
                .setStyle(NotificationCompat.BigTextStyle().bigText(missedBody))
                .setContentIntent(buildContentIntent(context, data, notificationId))
                .setAutoCancel(true)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setCategory(NotificationCompat.CATEGORY_MISSED_CALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setLights(Color.rgb(74, 222, 128), 800, 1500)
                .setTicker(missedTitle)
                .setOnlyAlertOnce(true)

            shown = postNotification(context, notificationId, builder.build(), provider)
        } else {
            var finalTitle = "ChatApp"

            // rawEventType is checked here, so chat_reaction and message_* events count as
            // messages and use the message channel.
            val isMessage = rawEventType == "message" || rawEventType == "chat_message" ||
                rawEventType == "chat_reaction" || rawEventType.startsWith("message_")
            val channelId = if (isMessage) "fenrerix_messages_v5" else "fenrerix_system_alerts_v2"

            // The template id is uppercased before lookup; a hit supplies both title and body
            // resource ids, and the cast relies on every map value being a pair of ints.
            val safeTemplateId =
                (data["templateId"] ?: data["template_id"] ?: data["reasonCode"])
                    .orEmpty()
                    .trim()
                    .uppercase(Locale.ROOT)
            @Suppress("UNCHECKED_CAST")
            val localized = (ErrorMessageIds.messageResIds as Map<String, Pair<Int, Int>>)[safeTemplateId]
                ?.let { context.getString(it.first) to context.getString(it.second) }
            // Title order: localized template title, then sender name for messages, then the
            // default literal.
            if (localized != null) {
                finalTitle = localized.first
            } else if (isMessage) {
                val name = data["senderName"] ?: data["sender_name"] ?: ""
                if (name.isNotBlank()) finalTitle = name
            }

            // The body never contains payload text: it is either the template string or a fixed
            // fallback resource.
            val finalBody = localized?.second ?: context.getString(
                if (isMessage) R.string.fenrerix_push_message_fallback else R.string.fenrerix_push_short_body,
            )

            // Messages for one conversation share the id from resolveNotificationKey, so each new
            // one replaces the previous notification.
            val notificationId = resolveNotificationKey(finalTitle, data).hashCode()

            val builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(2131165287)
                .setLargeIcon(IncomingCallNotifier.instance.loadIconBitmap(context))
                .setContentTitle(finalTitle)
                .setContentText(finalBody)
                .setStyle(NotificationCompat.BigTextStyle().bigText(finalBody))
                .setContentIntent(buildContentIntent(context, data, notificationId))
                .setAutoCancel(true)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setCategory(if (isMessage) NotificationCompat.CATEGORY_MESSAGE else NotificationCompat.CATEGORY_STATUS)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setLights(Color.rgb(74, 222, 128), 800, 1500)
                .setOnlyAlertOnce(false)

            shown = postNotification(context, notificationId, builder.build(), provider)
        }

        // A failed post (notifications disabled, permission denied, or not active afterwards)
        // releases the claim, so the event can be presented again.
        if (!shown) releasePresentationClaim(context, claim)
        // The result carries the suppression reason even for shown notifications, so callers can
        // log why suppression did not apply.
        return FenrerixNotificationPresentationResult(decision.snapshot, false, decision.suppressionReason, shown)
    }

    @JvmStatic
    fun acquirePresentationClaim(
        context: Context,
        eventType: String,
        data: Map<String, String>,
    ): Claim? {
        synchronized(presentationLock) {
            // The identity field depends on the type: message ids for messages, call ids for
            // calls, and event ids first for everything else.
            val identity = when (eventType) {
                "message" -> (
                    data["messageId"]
                        ?: data["message_id"]
                        ?: data["eventId"]
                        ?: data["event_id"]
                    )
                "incoming_call", "missed_call" -> (
                    data["callId"]
                        ?: data["call_id"]
                        ?: data["eventId"]
                        ?: data["event_id"]
                    )
                else -> (
                    data["eventId"]
                        ?: data["event_id"]
                        ?: data["messageId"]
                        ?: data["message_id"]
                        ?: data["callId"]
                        ?: data["call_id"]
                    )
            }.orEmpty().trim()
            // A claim without keys makes releasePresentationClaim a no-op, and the event is
            // presented without dedupe.
            if (identity.isEmpty()) return Claim(null, null, null, 0L)

            val nativePrefs = context.getSharedPreferences(
                PRESENTATION_DEDUPE_PREFS,
                Context.MODE_PRIVATE,
            )
            val flutterPrefs = context.getSharedPreferences(
                "FlutterSharedPreferences",
                Context.MODE_PRIVATE,
            )
            val now = System.currentTimeMillis()
            val nativeEditor = nativePrefs.edit()
            // Expired keys are staged for removal here, and the editor is committed on every exit
            // path, including the duplicate returns.
            for ((key, value) in nativePrefs.all) {
                if (key.startsWith(PRESENTATION_DEDUPE_KEY_PREFIX) && (value as? Long ?: 0L) <= now) {
                    nativeEditor.remove(key)
                }
            }
            // The NUL separator keeps type and identity from running together, so ("ab", "c") and
            // ("a", "bc") give different digests.
            val digest = sha256Hex("$eventType\u0000$identity")
            val nativeKey = "${PRESENTATION_DEDUPE_KEY_PREFIX}$digest"
            val flutterKey = "flutter.notification_presentation_claim_$digest"
            val flutterEditor = flutterPrefs.edit()
            for ((key, value) in flutterPrefs.all) {
                if (key.startsWith("flutter.notification_presentation_claim_") && (value as? Long ?: 0L) <= now) {
                    flutterEditor.remove(key)
                }
            }

            // An unexpired key in either store marks a duplicate, so a claim taken by the Dart
            // side also blocks the native side.
            if (nativePrefs.getLong(nativeKey, 0L) > now ||
                flutterPrefs.getLong(flutterKey, 0L) > now
            ) {
                nativeEditor.commit()
                flutterEditor.commit()
                return null
            }
            // The file claim catches two processes that both passed the preference check; only one
            // of them can create the file.
            val atomic = claimNotification(
                context,
                eventType,
                identity,
                now,
            ) ?: run {
                nativeEditor.commit()
                flutterEditor.commit()
                return null
            }
            // The same expiry goes into both stores; releasePresentationClaim compares against it
            // before deleting a key.
            val expiry = atomic.expiryMilliseconds
            nativeEditor.putLong(nativeKey, expiry)
            flutterEditor.putLong(flutterKey, expiry)
            nativeEditor.commit()
            flutterEditor.commit()
            return Claim(atomic, nativeKey, flutterKey, expiry)
        }
    }

    @JvmStatic
    fun claimNotification(
        context: Context,
        eventType: String,
        identity: String,
        now: Long,
    ): FenrerixAtomicNotificationClaim? {
        val normalizedType = eventType.trim().lowercase(Locale.ROOT)
        val normalizedIdentity = identity.trim()
        if (normalizedType.isEmpty() || normalizedIdentity.isEmpty()) return null
        val directory = File(context.filesDir, "fenrerix_notification_claims_v1")
        if (!(directory.exists() || directory.mkdirs()) || !directory.isDirectory) return null
        val claimHash = sha256Hex("$normalizedType\u0000$normalizedIdentity")
        val claimFile = File(directory, "$claimHash.claim")
        // Creating the file is the atomic step: only one caller can create it.
        val created = runCatching { claimFile.createNewFile() }.getOrDefault(false)
        if (!created) return null
        // A claim lasts 600,000 ms, which is ten minutes.
        val expiresAt = now + 600_000L
        // The token is unique per claim because it mixes pid, nanoTime and a UUID; releaseClaim
        // deletes the file only while it still holds this token.
        val token = sha256Hex(
            "$claimHash\u0000${Process.myPid()}\u0000${System.nanoTime()}\u0000${UUID.randomUUID()}",
        )
        // Expiry and token are written one per line, then flushed and synced to disk, so the file
        // holds both lines even if the process dies right after.
        val written = runCatching {
            FileOutputStream(claimFile, false).use { stream ->
                stream.write("$expiresAt\n$token\n".toByteArray(Charsets.UTF_8))
                stream.flush()
                stream.fd.sync()
            }
        }
        // A failed write deletes the file, so no claim without an expiry blocks the event.
        if (written.isFailure) {
            claimFile.delete()
            return null
        }
        val claimName = claimFile.name
        // Other claim files are deleted once their first-line expiry has passed. If that line
        // cannot be read, lastModified plus ten minutes is used, e.g. a file modified at T goes
        // once now reaches T + 600,000.
        for (other in directory.listFiles() ?: emptyArray()) {
            if (other.isFile && other.extension == "claim" && other.name != claimName) {
                val storedExpiry = runCatching {
                    other.bufferedReader(Charsets.UTF_8).use { it.readLine()?.toLongOrNull() }
                }.getOrNull()
                if ((storedExpiry ?: (other.lastModified() + 600_000L)) <= now) {
                    other.delete()
                }
            }
        }
        return FenrerixAtomicNotificationClaim(claimFile, token, expiresAt)
    }

    @JvmStatic
    fun releaseClaim(claim: FenrerixAtomicNotificationClaim) {
        val file = claim.file
        if (System.currentTimeMillis() < claim.expiryMilliseconds) {
            // The second line of the claim file holds the owner token.
            val storedToken = runCatching {
                file.bufferedReader(Charsets.UTF_8).use { reader ->
                    reader.lineSequence().drop(1).firstOrNull()
                }
            }.getOrNull()
            if (storedToken == claim.ownerToken) {
                file.delete()
            }
        }
    }

    @JvmStatic
    fun releasePresentationClaim(context: Context, claim: Claim) {
        synchronized(presentationLock) {
            claim.atomic?.let { releaseClaim(it) }
            val nativeKey = claim.nativeKey
            val flutterKey = claim.flutterKey
            // Keyless claims come from payloads without an identity and have nothing stored to
            // remove.
            if (nativeKey == null || flutterKey == null) return
            // A key is removed only while its value still equals this claim's expiry, so a newer
            // claim for the same digest keeps its key.
            context.getSharedPreferences(
                PRESENTATION_DEDUPE_PREFS,
                Context.MODE_PRIVATE,
            ).takeIf { it.getLong(nativeKey, 0L) == claim.expiryMilliseconds }
                ?.edit()
                ?.remove(nativeKey)
                ?.commit()
            context.getSharedPreferences(
                "FlutterSharedPreferences",
                Context.MODE_PRIVATE,
            ).takeIf { it.getLong(flutterKey, 0L) == claim.expiryMilliseconds }
                ?.edit()
                ?.remove(flutterKey)
                ?.commit()
        }
    }

    @JvmStatic
    fun sha256Hex(value: String): String {
        val digest =
            MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    @JvmStatic
    fun areChannelNotificationsEnabled(manager: NotificationManager, channelId: String?): Boolean {
        if (!manager.areNotificationsEnabled()) return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !channelId.isNullOrBlank()) {
            val channel = manager.getNotificationChannel(channelId)
            if (channel != null && channel.importance == NotificationManager.IMPORTANCE_NONE) {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun postNotification(
        context: Context,
        notificationId: Int,
        notification: Notification,
        provider: String?,
    ): Boolean {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notification.channelId else null
        if (!areChannelNotificationsEnabled(manager, channelId)) {
            // The error key embeds the provider, and a null provider is written as the text null,
            // giving flutter.last_null_error.
            recordLastError(context, provider, "NOTIFICATIONS_DISABLED")
            return false
        }
        return try {
            manager.notify(notificationId, notification)
            hasActiveNotification(manager, notificationId)
        } catch (e: SecurityException) {
            recordLastError(context, provider, "NOTIFICATION_PERMISSION_DENIED")
            false
        }
    }

    @JvmStatic
    fun hasActiveNotification(manager: NotificationManager, notificationId: Int): Boolean {
        try {
            for (notification in manager.activeNotifications) {
                if (notification.id == notificationId) return true
            }
        } catch (e: SecurityException) {
            // Treated as not shown.
        }
        return false
    }

    @JvmStatic
    fun buildContentIntent(context: Context, data: Map<String, String>, requestCode: Int): PendingIntent =
        PendingIntent.getActivity(
            context,
            requestCode,
            Intent(context, MainActivity::class.java)
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP,
                )
                .putExtra("notification_payload", JSONObject(data).toString())
                .putExtra("notification_action", "open"),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

    @JvmStatic
    fun parseStringMap(json: String): Map<String, String> = try {
        val value = JSONObject(json)
        buildMap {
            val keys = value.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (!value.isNull(key)) {
                    put(key, value.opt(key)?.toString() ?: "")
                }
            }
        }
    } catch (e: Exception) {
        emptyMap()
    }

    @JvmStatic
    fun resetNativePushRuntime(application: FenrerixApplication): RuntimeSnapshot =
        synchronized(runtimeLock) {
            application.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(SOCKET_CONNECTED, false)
                .putBoolean(PROCESS_FOREGROUND, false)
                .putBoolean(ACTIVITY_RESUMED, false)
                .putBoolean(ACTIVITY_VISIBLE, false)
                .putBoolean(CONVERSATION_VISIBLE, false)
                .remove(CURRENT_CONVERSATION_ID)
                .putBoolean(USER_PRESENCE, false)
                .commit()
            writeFlutterForegroundState(application, socketClosed = true)
            readNativeRuntimeState(application)
        }

    @JvmStatic
    fun writeFlutterForegroundState(wrapper: ContextWrapper, socketClosed: Boolean) {
        val preferences = wrapper.applicationContext.getSharedPreferences(
            "FlutterSharedPreferences",
            Context.MODE_PRIVATE,
        )
        val editor = preferences.edit()
            .putBoolean(FLUTTER_PROCESS_FOREGROUND, false)
            .putBoolean(FLUTTER_ACTIVITY_RESUMED, false)
            .putBoolean(FLUTTER_ACTIVITY_VISIBLE, false)
            .putBoolean(FLUTTER_CONVERSATION_VISIBLE, false)
            .remove(FLUTTER_CURRENT_CONVERSATION_ID)
            .remove(FLUTTER_ACTIVE_ROOM_ID)
            .putBoolean("flutter.app_is_foreground", false)
            .putString("flutter.user_presence", if (socketClosed) "offline" else "background")
        if (socketClosed) editor.putBoolean("flutter.socket_connected", false)
        editor.commit()
    }

    @JvmStatic
    fun setSocketConnected(context: Context, connected: Boolean): RuntimeSnapshot = synchronized(runtimeLock) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(SOCKET_CONNECTED, connected).apply {
                if (!connected) putBoolean(USER_PRESENCE, false)
            }.commit()
        context.applicationContext.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("flutter.socket_connected", connected).apply {
                if (!connected) putString("flutter.user_presence", "offline")
            }.commit()
        readNativeRuntimeState(context)
    }

    @JvmStatic
    fun setProcessForeground(wrapper: ContextWrapper, foreground: Boolean): RuntimeSnapshot = synchronized(runtimeLock) {
        wrapper.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().apply {
            putBoolean(PROCESS_FOREGROUND, foreground)
            if (!foreground) {
                putBoolean(ACTIVITY_RESUMED, false)
                putBoolean(ACTIVITY_VISIBLE, false)
                putBoolean(CONVERSATION_VISIBLE, false)
                remove(CURRENT_CONVERSATION_ID)
                putBoolean(USER_PRESENCE, false)
            }
        }.commit()
        if (!foreground) writeFlutterForegroundState(wrapper, socketClosed = false)
        readNativeRuntimeState(wrapper)
    }

    @JvmStatic
    fun setActivityResumed(activity: MainActivity, resumed: Boolean): RuntimeSnapshot = synchronized(runtimeLock) {
        activity.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().apply {
            putBoolean(ACTIVITY_RESUMED, resumed)
            if (!resumed) {
                putBoolean(ACTIVITY_VISIBLE, false)
                putBoolean(CONVERSATION_VISIBLE, false)
                remove(CURRENT_CONVERSATION_ID)
                putBoolean(USER_PRESENCE, false)
            }
        }.commit()
        if (!resumed) writeFlutterForegroundState(activity, socketClosed = false)
        readNativeRuntimeState(activity)
    }

    @JvmStatic
    fun setActivityVisible(activity: MainActivity, visible: Boolean): RuntimeSnapshot = synchronized(runtimeLock) {
        val preferences = activity.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val effectiveVisible = visible &&
            preferences.getBoolean(PROCESS_FOREGROUND, false) &&
            preferences.getBoolean(ACTIVITY_RESUMED, false)
        preferences.edit().putBoolean(ACTIVITY_VISIBLE, effectiveVisible).commit()
        readNativeRuntimeState(activity)
    }

    @JvmStatic
    fun readNativeRuntimeState(context: Context): RuntimeSnapshot {
        val preferences = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return RuntimeSnapshot(
            socketConnected = preferences.getBoolean(SOCKET_CONNECTED, false),
            processForeground = preferences.getBoolean(PROCESS_FOREGROUND, false),
            activityResumed = preferences.getBoolean(ACTIVITY_RESUMED, false),
            activityVisible = preferences.getBoolean(ACTIVITY_VISIBLE, false),
            conversationVisible = preferences.getBoolean(CONVERSATION_VISIBLE, false),
            currentConversationId = preferences.getString(CURRENT_CONVERSATION_ID, null)
                .orEmpty()
                .trim(),
            userPresence = preferences.getBoolean(USER_PRESENCE, false),
        )
    }

    @JvmStatic
    fun isNotificationShown(context: Context, data: Map<String, String>): Boolean {
        val eventId = extractEventId(data)
        if (eventId.isEmpty()) return false
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return areChannelNotificationsEnabled(
            manager,
            (data["channelId"] ?: data["channel_id"]
                ?: "fenrerix_huawei_chat_system_v7").trim(),
        ) && hasActiveNotification(manager, hashToNotificationId(eventId))
    }

    @JvmStatic
    fun scheduleNotificationCancel(context: Context, reference: String) {
        val normalizedReference = reference.trim()
        if (normalizedReference.isEmpty()) return
        val applicationContext = context.applicationContext
        val notificationId = hashToNotificationId(normalizedReference)
        val handler = Handler(Looper.getMainLooper())
        for (index in retryDelaysMs.indices) {
            val delay = retryDelaysMs[index]
            handler.postDelayed({
                val notificationManager =
                    applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                notificationManager?.cancel(notificationId)
            }, delay)
        }
    }

    @JvmStatic
    fun cancelIncomingNotifications(
        context: Context,
        data: Map<String, String>,
    ) {
        val eventId = extractEventId(data)
        if (eventId.isNotEmpty()) {
            scheduleNotificationCancel(context, eventId)
        }

        val callId =
            (data["callId"] ?: data["call_id"]).orEmpty().trim()
        if (callId.isNotEmpty()) {
            scheduleNotificationCancel(context, "call:$callId:incoming")
        }
    }

    @JvmStatic
    fun suppressCallNotification(context: Context, callId: String) {
        val normalizedReference = callId.trim()
        if (normalizedReference.isEmpty()) return
        synchronized(dedupeLock) {
            val preferences = context.getSharedPreferences(
                CALL_DEDUPE_PREFS,
                Context.MODE_PRIVATE,
            )
            val now = System.currentTimeMillis()
            pruneSuppressionKeys(preferences, now)
            preferences.edit()
                .putLong(
                    suppressionKey(normalizedReference),
                    now + INCOMING_CALL_SUPPRESSION_TTL_MILLISECONDS,
                )
                .commit()
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(normalizedReference.hashCode())
        }
    }

    @JvmStatic
    fun suppressionKey(reference: String): String =
        SUPPRESSION_PREFIX + MessageDigest
            .getInstance("SHA-256")
            .digest(reference.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun hashToNotificationId(reference: String): Int {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(reference.toByteArray(Charsets.UTF_8))
        val identifier = ByteBuffer.wrap(digest, 0, Int.SIZE_BYTES).int.toLong() and 0xffffffffL
        return (identifier % Int.MAX_VALUE.toLong()).toInt()
    }

    @JvmStatic
    fun resolveNotificationKey(fallback: String, data: Map<String, String>): String {
        return (data["conversationId"] ?: data["conversation_id"]
            ?: data["roomId"] ?: data["room_id"] ?: data["messageId"]
            ?: data["message_id"] ?: data["eventId"] ?: data["event_id"]
            ?: fallback).trim()
    }

    @JvmStatic
    fun extractEventId(data: Map<String, String>): String =
        (data["eventId"] ?: data["event_id"]
            ?: data["callId"] ?: data["call_id"]
            ?: data["messageId"] ?: data["message_id"] ?: "").trim()

    @JvmStatic
    fun normalizeEventType(value: String): String =
        value.trim().lowercase(Locale.ROOT).let {
            when (it) {
                "incoming_call" -> "call_incoming"
                "missed_call" -> "call_missed"
                else -> it
            }
        }

    @JvmStatic
    fun firstNonBlank(data: Map<String, String>, vararg keys: String): String {
        for (key in keys) {
            val value = data[key]?.trim() ?: ""
            if (value.isNotEmpty()) return value
        }
        return ""
    }

    @JvmStatic
    fun readConsistentValue(data: Map<String, String>, keys: List<String>): String? {
        val values = keys.mapNotNull { key ->
            data[key]?.trim()?.takeIf { it.isNotEmpty() }
        }
        if (values.isEmpty() || values.toSet().size != 1) return null
        return values.first()
    }

    @JvmStatic
    fun isValidCallIdentifier(value: String): Boolean {
        if (value.isEmpty() || value.length > 512) return false
        return value.none { Character.isISOControl(it) }
    }

    @JvmStatic
    fun resolveCallIdentity(
        data: Map<String, String>,
        provider: String,
        now: Long,
        keys: SignatureKeySet,
    ): CallResolution {
        val normalizedProvider = provider.trim().lowercase(Locale.ROOT)
        // Unknown providers are rejected before any signature work.
        if (!setOf("fcm", "huawei", "websocket").contains(normalizedProvider)) {
            return InvalidResult("unsupported_provider")
        }
        val check = verifyCallSignature(data, normalizedProvider, now, keys)
        if (check is SignatureInvalid) {
            return InvalidResult(check.reason)
        }
        // Skipped leaves canonical null, so the raw payload keys supply the ids; Verified supplies
        // the signed values instead.
        val canonical = when {
            check == Skipped -> null
            check is Verified -> check.canonical
            else -> throw NoWhenBranchMatchedException()
        }
        val callId = if (canonical != null) {
            canonical.callId
        } else {
            firstNonBlank(data, "callId", "call_id")
        }
        val callEventId = if (canonical != null) {
            canonical.callEventId
        } else {
            // The chain ends at the call id, so a payload carrying only callId uses it as the
            // event id as well.
            firstNonBlank(data, "callEventId", "call_event_id", "eventId", "event_id", "callId", "call_id")
        }
        if (isValidCallIdentifier(callId) && isValidCallIdentifier(callEventId)) {
            return ResolvedResult(callId, callEventId, canonical)
        }
        return InvalidResult("missing_or_invalid_call_identity")
    }

    @JvmStatic
    fun verifyCallSignature(
        data: Map<String, String>,
        provider: String,
        now: Long,
        keys: SignatureKeySet,
    ): SignatureCheck {
        val publicKeys = keys.publicKeys
        // When signing is not required, the result is Skipped even if signature fields are
        // present.
        if (!keys.required) return Skipped
        if (publicKeys.isEmpty()) return SignatureInvalid("signature_key_unavailable")
        val version = readConsistentValue(data, listOf("signatureVersion", "signature_version"))
            ?: return SignatureInvalid("signature_version_missing")
        if (version != "1") return SignatureInvalid("signature_version_unsupported")
        val algorithm = readConsistentValue(data, listOf("signatureAlg", "signature_alg"))
            ?: return SignatureInvalid("signature_algorithm_missing")
        if (algorithm != "ECDSA_P256_SHA256_DER") return SignatureInvalid("signature_algorithm_unsupported")
        val keyId = readConsistentValue(data, listOf("signatureKeyId", "signature_key_id"))
            ?: return SignatureInvalid("signature_key_id_missing")
        // A key id has 1 to 64 characters and starts with a letter or digit.
        if (!Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]{0,63}").matcher(keyId).matches()) {
            return SignatureInvalid("signature_key_id_invalid")
        }
        val keyBytes = publicKeys[keyId] ?: return SignatureInvalid("signature_key_unknown")
        val signature = readConsistentValue(data, listOf("signature", "sig"))
            ?: return SignatureInvalid("signature_missing")
        // The signature must be 8 to 2048 characters of URL-safe base64 without padding, since '='
        // is not in the accepted class.
        if (signature.length < 8 || signature.length > 2048 ||
            !Pattern.compile("[A-Za-z0-9_-]+").matcher(signature).matches()
        ) {
            return SignatureInvalid("signature_shape_invalid")
        }
        // Field parse errors are returned with the exception's own reason.
        val push = try {
            CallPayloadEncoder.INSTANCE.parseCallFields(data)
        } catch (e: CanonicalPushException) {
            return SignatureInvalid(e.reason)
        }
        // issuedAt may lie up to 300,000 ms (five minutes) ahead of now, and expiresAt must be
        // after now. Example with now 1,000,000: issuedAt 1,300,000 passes, 1,300,001 fails.
        if (push.issuedAt.toLong() > 300_000L + now) return SignatureInvalid("issued_in_future")
        if (push.expiresAt.toLong() <= now) return SignatureInvalid("expired")
        val signatureBytes = runCatching { Base64.getUrlDecoder().decode(signature) }.getOrNull()
            ?: return SignatureInvalid("signature_shape_invalid")
        // DER-encoded ECDSA signatures start with a SEQUENCE tag (0x30).
        if (signatureBytes.isEmpty() || signatureBytes[0] != 48.toByte()) {
            return SignatureInvalid("signature_encoding_invalid")
        }
        // A key that fails to parse gives signature_key_invalid.
        val publicKey = EcKeys.parseEcPublicKey(keyBytes as ByteArray)
            ?: return SignatureInvalid("signature_key_invalid")
        // Any exception during verification counts as invalid and gives signature_invalid.
        val valid = runCatching {
            val verifier = Signature.getInstance("SHA256withECDSA")
            verifier.initVerify(publicKey)
            verifier.update(CallPayloadEncoder.INSTANCE.encode(data))
            verifier.verify(signatureBytes)
        }.getOrDefault(false)
        return if (valid) Verified(keyId, push) else SignatureInvalid("signature_invalid")
    }

    @JvmStatic
    fun canTransition(from: CallState, to: CallState): Boolean {
        if (from == to) return true
        // Branches follow the declaration order of CallState.
        return when (from.ordinal) {
            0 -> setOf(
                CallState.RINGING,
                CallState.ANSWERED,
                CallState.DECLINED,
                CallState.TIMEOUT,
                CallState.CANCELLED,
                CallState.ENDED,
            ).contains(to)
            1 -> setOf(
                CallState.ANSWERED,
                CallState.DECLINED,
                CallState.TIMEOUT,
                CallState.CANCELLED,
                CallState.ENDED,
            ).contains(to)
            2 -> setOf(CallState.CANCELLED, CallState.ENDED).contains(to)
            3, 4, 5 -> to == CallState.ENDED
            6 -> false
            else -> throw NoWhenBranchMatchedException()
        }
    }

    @JvmStatic
    fun takePendingStart(requestId: Long?): PendingStart? {
        synchronized(FenrerixActiveCallForegroundService.pendingStartLock) {
            val pending = FenrerixActiveCallForegroundService.pendingStart
            if (pending == null || requestId != null && pending.requestId != requestId) {
                return null
            }
            FenrerixActiveCallForegroundService.pendingStart = null
            return pending
        }
    }

    @JvmStatic
    fun completePendingStart(requestId: Long, result: Boolean) {
        val pending = takePendingStart(requestId) ?: return
        finishPendingStart(pending, result)
    }

    @JvmStatic
    fun finishPendingStart(pending: PendingStart, result: Boolean) {
        FenrerixActiveCallForegroundService.handler.removeCallbacks(pending.timeout)
        runCatching {
            pending.complete(result)
        }
    }

    @JvmStatic
    fun recoverActiveCall(context: Context) {
        val record = IncomingCallNotifier.getActiveCall(context)
        if (record == null) {
            PushFailureException.logInfo("native_call.recover", "found" to false)
            return
        }
        val status = record.status
        PushFailureException.logInfo(
            "native_call.recover",
            "found" to true,
            "call_id" to record.callId,
            "status" to status.name,
            "expired" to (record.expiresAt <= System.currentTimeMillis()),
        )
        if (status != CallState.RECEIVED && status != CallState.RINGING) return
        scheduleCallTimeout(context, record)
    }

    @JvmStatic
    fun scheduleCallTimeout(context: Context, record: NativeCallRecord) {
        val callId = record.callId
        val expiresAt = record.expiresAt
        val status = record.status
        if (status != CallState.RECEIVED && status != CallState.RINGING) return
        val applicationContext = context.applicationContext
        PushFailureException.logInfo(
            "native_call.schedule",
            "call_id" to callId,
            "expires_at" to expiresAt,
            "now" to System.currentTimeMillis(),
            "delta_ms" to (expiresAt - System.currentTimeMillis()),
        )
        if (expiresAt <= System.currentTimeMillis()) {
            PushFailureException.logInfo("native_call.recover.expired_selfheal", "call_id" to callId)
            Handler(Looper.getMainLooper()).post {
                NativeCallHandler.handleTimeout(applicationContext, record.callEventId)
            }
            return
        }
        val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The request code comes from the call id, so rescheduling the same call replaces its
        // alarm PendingIntent instead of adding one.
        val broadcast = PendingIntent.getBroadcast(
            applicationContext,
            callId.hashCode() xor 0x5a4b3c2d,
            Intent(applicationContext, FenrerixNativeCallTimeoutReceiver::class.java)
                .setAction("app.fenrerix.app.native_call.TIMEOUT")
                .putExtra("call_event_id", record.callEventId)
                .putExtra("call_id", callId),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // setAndAllowWhileIdle can fire during idle but may be delayed; the backup job gives a
        // second path to the timeout.
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, expiresAt, broadcast)
        // The delay is recomputed after the alarm is set and clamped at zero.
        val delay = (expiresAt - System.currentTimeMillis()).coerceAtLeast(0L)
        val job = JobInfo.Builder(
            callId.hashCode() xor 0x5a4d3c2d,
            ComponentName(applicationContext, FenrerixNativeCallTimeoutBackupJobService::class.java),
        )
            .setMinimumLatency(delay)
            .build()
        runCatching {
            (applicationContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler)
                .schedule(job)
        }
    }

    @JvmStatic
    fun dispatchWithWakeLock(context: Context, identifier: String, onComplete: () -> Unit) {
        val manager = context.applicationContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
        val wakeLock = manager?.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "ChatApp:NativeCallActionDispatch",
        )
        // A lock that is not reference-counted is freed by a single release, however often acquire
        // ran.
        wakeLock?.setReferenceCounted(false)
        if (wakeLock != null) {
            runCatching { wakeLock.acquire(20_000L) }
        }
        val finished = AtomicBoolean(false)
        val release: () -> Unit = { finishDispatch(finished, onComplete, wakeLock) }
        // Callbacks pile up in a list per identifier, so two dispatches with the same identifier
        // each get released.
        synchronized(CallActionDispatcher.lock) {
            CallActionDispatcher.callbacksByEventId
                .getOrPut(identifier) { ArrayList() }
                .add(release)
        }
        // Fallback so the wake lock is released even if nobody completes the dispatch.
        Handler(Looper.getMainLooper()).postDelayed({
            finishDispatch(finished, onComplete, wakeLock)
        }, 20_000L)
    }

    @JvmStatic
    fun finishDispatch(finished: AtomicBoolean, onComplete: () -> Unit, wakeLock: PowerManager.WakeLock?) {
        if (finished.compareAndSet(false, true)) {
            runCatching {
                // The timed acquire may already have lapsed, so release runs only while the lock
                // is still held.
                if (wakeLock != null && wakeLock.isHeld) {
                    wakeLock.release()
                }
            }
            onComplete()
        }
    }

    @JvmStatic
    fun isSelectedProvider(context: Context, provider: String): Boolean {
        val selected = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .getString("flutter.push_selected_provider", null)
            .orEmpty()
            .trim()
            .lowercase(Locale.ROOT)
        return selected == provider.trim().lowercase(Locale.ROOT)
    }

    @JvmStatic
    fun updatePushProvider(context: Context, provider: String) {
        val normalized = provider.trim().lowercase(Locale.ROOT)
        if (!setOf("fcm", "huawei", "websocket").contains(normalized)) return
        val preferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        val previous = preferences.getString("flutter.push_selected_provider", null)
            .orEmpty()
            .trim()
            .lowercase(Locale.ROOT)
        val editor = preferences.edit().putString("flutter.push_selected_provider", normalized)
        // The very first selection, with nothing stored before, changes no registration state.
        if (previous.isNotEmpty() && previous != normalized) {
            editor.putBoolean("flutter.push_registration_registered", false)
                .putBoolean("flutter.fcm_registration_registered", false)
                .putBoolean("flutter.huawei_registration_registered", false)
                .putInt(
                    "flutter.fcm_registration_generation",
                    (readLongValue("flutter.fcm_registration_generation", preferences.all) + 1L).toInt(),
                )
                .putInt(
                    "flutter.huawei_registration_generation",
                    (readLongValue("flutter.huawei_registration_generation", preferences.all) + 1L).toInt(),
                )
                .putInt("flutter.push_registration_invalidated_at", currentEpochSeconds())
                .putString("flutter.push_registration_invalidation_reason", "provider_changed")
        }
        // apply writes asynchronously, so a read right after this call in the same process sees
        // the in-memory values.
        editor.apply()
    }

    @JvmStatic
    fun currentEpochSeconds(): Int {
        val seconds = System.currentTimeMillis() / 1000L
        return (if (seconds > Int.MAX_VALUE.toLong()) Int.MAX_VALUE.toLong() else seconds).toInt()
    }

    @JvmStatic
    fun requireRenderSize(size: Int, name: String) {
        if (size < 64 || size >= 4097) {
            throw PdfRequestException("INVALID_RENDER_SIZE", "$name must be between 64 and 4096.")
        }
    }

    @JvmStatic
    fun resolvePdfFile(context: Context, path: String): File {
        // Empty paths, NUL characters and anything with a URL scheme are rejected before touching
        // the file system.
        if (path.isBlank() || path.indexOf('\u0000') >= 0 || path.contains("://")) {
            throw PdfRequestException("INVALID_PATH", "PDF path is invalid.")
        }
        val file = File(path)
        if (!file.isAbsolute) {
            throw PdfRequestException("INVALID_PATH", "PDF path must be an absolute local path.")
        }
        val absoluteFile = file.absoluteFile
        val canonicalFile = try {
            file.canonicalFile
        } catch (e: IOException) {
            throw PdfRequestException("INVALID_PATH", "PDF path cannot be resolved.")
        } catch (e: SecurityException) {
            throw PdfRequestException("INVALID_PATH", "PDF path is not accessible.")
        }
        // Symlinked paths are rejected: the absolute and canonical paths must agree.
        if (absoluteFile.path == canonicalFile.path) {
            // Allowed roots: the app data directory plus every available external files and
            // external cache directory; null entries for missing volumes are skipped.
            val roots = LinkedHashSet<File>()
            roots.add(File(context.applicationInfo.dataDir))
            context.getExternalFilesDirs(null).filterNotNull().toCollection(roots)
            context.externalCacheDirs.filterNotNull().toCollection(roots)
            for (root in roots) {
                val canonicalRoot = try {
                    root.canonicalFile
                } catch (e: IOException) {
                    continue
                } catch (e: SecurityException) {
                    continue
                }
                // The separator stops a sibling prefix from matching, e.g. root /data/x does not
                // admit /data/xy/f.pdf.
                if (canonicalFile.path != canonicalRoot.path &&
                    !canonicalFile.path.startsWith(canonicalRoot.path + File.separator)
                ) {
                    continue
                }
                // The first root that contains the file decides; its checks throw instead of
                // trying the next root.
                if (!canonicalFile.isFile || !canonicalFile.canRead()) {
                    throw PdfRequestException("FILE_NOT_READABLE", "PDF file is missing or unreadable.")
                }
                val length = canonicalFile.length()
                // 104,857,600 bytes is 100 MiB; the five-byte minimum is the header size.
                if (length < 5L || length > 104_857_600L) {
                    throw PdfRequestException("FILE_SIZE_LIMIT", "PDF file is empty or exceeds the size limit.")
                }
                val header = ByteArray(5)
                try {
                    BufferedInputStream(FileInputStream(canonicalFile), 8192).use { stream ->
                        var read = 0
                        // A single read may return fewer bytes, so the loop continues until five
                        // bytes arrive or the stream ends.
                        while (read < 5) {
                            val count = stream.read(header, read, 5 - read)
                            if (count < 0) break
                            read += count
                        }
                        if (read != 5) {
                            throw PdfRequestException("INVALID_PDF", "PDF header is incomplete.")
                        }
                    }
                } catch (e: PdfRequestException) {
                    throw e
                } catch (e: IOException) {
                    throw PdfRequestException("FILE_NOT_READABLE", "PDF file cannot be read.")
                } catch (e: SecurityException) {
                    throw PdfRequestException("FILE_NOT_READABLE", "PDF file cannot be read.")
                }
                if (!header.contentEquals("%PDF-".toByteArray(Charsets.US_ASCII))) {
                    throw PdfRequestException("INVALID_PDF", "File does not have a valid PDF signature.")
                }
                return canonicalFile
            }
        }
        // Reached when the file lies outside every root or its absolute and canonical paths
        // differ.
        throw PdfRequestException("PATH_NOT_ALLOWED", "PDF must be stored inside ChatApp.")
    }

    @JvmStatic
    fun recordLastError(context: Context, platform: String?, code: String) {
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString("flutter.last_${platform}_error", code.take(100))
            .putInt("flutter.last_${platform}_error_at", currentEpochSeconds())
            .apply()
    }

    @JvmStatic
    fun recordPushSelection(context: Context, status: CapabilitySnapshot) {
        val selected = status.selectedProvider
        updatePushProvider(context, selected)
        val editor = context.getSharedPreferences(
            "FlutterSharedPreferences",
            Context.MODE_PRIVATE,
        )
            .edit()
            .putInt("flutter.push_selection_at", currentEpochSeconds())
            .putString("flutter.push_compiled_provider", "huawei".take(20))
            .putString("flutter.push_release_channel", "huawei_android".take(32))
            .putBoolean("flutter.push_provider_configured", status.providerConfigured)

        editor
            .putString("flutter.push_device_manufacturer", status.manufacturer.take(80))
            .putString("flutter.push_device_brand", status.brand.take(80))
            .putString("flutter.push_device_model", status.model.take(80))
            .putInt("flutter.push_google_play_services_code", -1)
            .putBoolean("flutter.huawei_family_device", status.huaweiFamilyDevice)
            .putBoolean("flutter.huawei_hms_core_installed", status.hmsCoreInstalled)
            .putInt("flutter.huawei_hms_availability_code", status.hmsAvailabilityCode)
            .putBoolean("flutter.huawei_push_kit_available", status.pushKitAvailable)
            .putBoolean("flutter.huawei_app_id_resolved", status.appIdResolved)
            .putString("flutter.push_selection_reason", status.selectionReason.take(120))
            .putString("flutter.push_other_provider_disabled_reason", "fcm_not_packaged_in_huawei_android".take(120))
            .putString("flutter.push_system_display", status.systemDisplay.take(120))
            .putString("flutter.push_android_release", status.androidRelease.take(40))
            .putString("flutter.huawei_project_ref", status.hmsProjectRef.take(32))
            .putString("flutter.huawei_agc_region", status.agcRegion.take(40))
            .putString(
                "flutter.huawei_token_region",
                "not_exposed_by_hms_sdk".take(80),
            )
            .putString(
                "flutter.huawei_data_processing_location",
                "agc_console_not_exposed_by_hms_sdk".take(100),
            )
        editor.apply()
        PushFailureException.logInfo(
            "provider.selection",
            "manufacturer" to status.manufacturer,
            "brand" to status.brand,
            "model" to status.model,
            "googlePlayServicesCode" to -1,
            "huaweiFamilyDevice" to status.huaweiFamilyDevice,
            "hmsCoreInstalled" to status.hmsCoreInstalled,
            "hmsAvailabilityCode" to status.hmsAvailabilityCode,
            "pushKitAvailable" to status.pushKitAvailable,
            "appIdResolved" to status.appIdResolved,
            "selectedProvider" to selected,
            "selectionReason" to status.selectionReason,
            "otherProviderDisabledReason" to "fcm_not_packaged_in_huawei_android",
        )
    }

    @JvmStatic
    fun recordHuaweiAutoInit(context: Context, errorClass: String?, enabled: Boolean) {
        val editor = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("flutter.huawei_auto_init_enabled", enabled)
            .putInt("flutter.huawei_auto_init_updated_at", currentEpochSeconds())
        if (!errorClass.isNullOrBlank()) {
            editor.putString("flutter.huawei_auto_init_error_class", errorClass.take(100))
            PushFailureException.logFailure(
                "hms.auto_init.error",
                "enabled" to enabled,
                "errorClass" to errorClass,
            )
        } else {
            editor.remove("flutter.huawei_auto_init_error_class")
            PushFailureException.logInfo("hms.auto_init", "enabled" to enabled)
        }
        editor.apply()
    }

    @JvmStatic
    fun recordHuaweiUploadQueued(context: Context, reason: String) {
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putBoolean(HUAWEI_UPLOAD_PENDING, true)
            .putInt(HUAWEI_UPLOAD_QUEUED_AT, currentEpochSeconds())
            .putString(HUAWEI_UPLOAD_QUEUE_REASON, reason.take(80))
            .apply()
        PushFailureException.logInfo("hms.upload.queued", "reason" to reason)
    }

    @JvmStatic
    fun recordHuaweiUploadResult(
        context: Context,
        httpStatus: Int?,
        responseClass: String,
        errorClass: String?,
        received: Boolean,
    ) {
        val editor = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .edit()
            .putString(HUAWEI_UPLOAD_RESPONSE_CLASS, responseClass.take(100))
            .putInt(HUAWEI_UPLOAD_FINISHED_AT, currentEpochSeconds())
            .putBoolean(HUAWEI_UPLOAD_PENDING, !received)
        if (httpStatus != null) editor.putInt(HUAWEI_UPLOAD_HTTP_STATUS, httpStatus)
        else editor.remove(HUAWEI_UPLOAD_HTTP_STATUS)
        if (!errorClass.isNullOrBlank()) {
            editor.putString(HUAWEI_UPLOAD_ERROR_CLASS, errorClass.take(100))
        } else editor.remove(HUAWEI_UPLOAD_ERROR_CLASS)
        editor.apply()
        if (received) {
            PushFailureException.logInfo(
                "hms.upload.result",
                "httpStatus" to httpStatus,
                "responseClass" to responseClass,
                "errorClass" to errorClass,
            )
        } else {
            PushFailureException.logFailure(
                "hms.upload.result",
                "httpStatus" to httpStatus,
                "responseClass" to responseClass,
                "errorClass" to errorClass,
            )
        }
    }

    @JvmStatic
    fun recordHuaweiUploadScheduleError(context: Context, errorClass: String) {
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putBoolean(HUAWEI_UPLOAD_PENDING, true)
            .putString(HUAWEI_UPLOAD_RESPONSE_CLASS, "schedule_error")
            .putString(HUAWEI_UPLOAD_ERROR_CLASS, errorClass.take(100))
            .remove(HUAWEI_UPLOAD_HTTP_STATUS)
            .apply()
        recordLastError(context, "huawei", "UPLOAD_SCHEDULE_ERROR")
        PushFailureException.logFailure("hms.upload.schedule_error", "errorClass" to errorClass)
    }

    @JvmStatic
    fun recordHuaweiTokenWaiting(context: Context) {
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString(HUAWEI_TOKEN_REQUEST_STATE, "waiting_callback")
            .putString(HUAWEI_TOKEN_CALLBACK_STATE, "waiting")
            .putInt("flutter.huawei_token_waiting_callback_at", currentEpochSeconds())
            .putString(HUAWEI_TOKEN_CALLBACK_SOURCE, "explicit_getToken".take(40))
            .apply()
        PushFailureException.logInfo(
            "hms.get_token.invoked",
            "api" to "HmsInstanceId.getToken",
            "scope" to "HCM",
            "waitingCallback" to true,
            "source" to "explicit_getToken",
        )
    }

    @JvmStatic
    fun recordHuaweiTokenBlank(context: Context, source: String, lateAfterTimeout: Boolean) {
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString(
                HUAWEI_TOKEN_REQUEST_STATE,
                if (lateAfterTimeout) "blank_after_timeout" else "blank",
            )
            .putString(
                HUAWEI_TOKEN_CALLBACK_STATE,
                if (lateAfterTimeout) "error_after_timeout" else "error",
            )
            .putInt(HUAWEI_TOKEN_REQUEST_ERROR_AT, currentEpochSeconds())
            .putInt(HUAWEI_TOKEN_CALLBACK_ERROR_AT, currentEpochSeconds())
            .putString(HUAWEI_TOKEN_REQUEST_ERROR_CODE, "TOKEN_BLANK")
            .putString(HUAWEI_TOKEN_REQUEST_ERROR_CLASS, "BlankToken")
            .putString(HUAWEI_TOKEN_CALLBACK_ERROR_CODE, "TOKEN_BLANK")
            .putString(HUAWEI_TOKEN_CALLBACK_ERROR_CLASS, "BlankToken")
            .putString(HUAWEI_TOKEN_REQUEST_SOURCE, source.take(40))
            .putString(HUAWEI_TOKEN_CALLBACK_SOURCE, source.take(40))
            .putBoolean(HUAWEI_TOKEN_CALLBACK_LATE, lateAfterTimeout)
            .apply()
        recordLastError(context, "huawei", "TOKEN_BLANK")
        PushFailureException.logFailure(
            "hms.token_request.blank",
            "lateAfterTimeout" to lateAfterTimeout,
            "source" to source,
        )
    }

    @JvmStatic
    fun recordHuaweiTokenSuccess(
        context: Context,
        token: String,
        source: String,
        lateAfterTimeout: Boolean,
    ) {
        val preview = PushFailureException.hashToken(token)
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString(
                HUAWEI_TOKEN_REQUEST_STATE,
                if (lateAfterTimeout) "success_after_timeout" else "success",
            )
            .putString(
                HUAWEI_TOKEN_CALLBACK_STATE,
                if (lateAfterTimeout) "success_after_timeout" else "success",
            )
            .putInt(HUAWEI_TOKEN_REQUEST_SUCCESS_AT, currentEpochSeconds())
            .putInt(HUAWEI_TOKEN_CALLBACK_SUCCESS_AT, currentEpochSeconds())
            .putString(HUAWEI_TOKEN_HASH, preview)
            .putString(HUAWEI_TOKEN_REQUEST_SOURCE, source.take(40))
            .putString(HUAWEI_TOKEN_CALLBACK_SOURCE, source.take(40))
            .putBoolean(HUAWEI_TOKEN_CALLBACK_LATE, lateAfterTimeout)
            .remove(HUAWEI_TOKEN_REQUEST_STATUS_CODE)
            .remove(HUAWEI_TOKEN_REQUEST_ERROR_CODE)
            .remove(HUAWEI_TOKEN_REQUEST_ERROR_CLASS)
            .remove(HUAWEI_TOKEN_CALLBACK_ERROR_CODE)
            .remove(HUAWEI_TOKEN_CALLBACK_ERROR_CLASS)
            .apply {
                if (!lateAfterTimeout) remove(HUAWEI_TOKEN_CALLBACK_TIMEOUT_AT)
            }
            .apply()
        PushFailureException.logInfo(
            "hms.token_request.success",
            "tokenHash" to preview,
            "lateAfterTimeout" to lateAfterTimeout,
            "source" to source,
        )
    }

    @JvmStatic
    fun recordHuaweiTokenError(
        context: Context,
        statusCode: Int?,
        errorCode: Int?,
        errorClass: String,
        source: String,
        lateAfterTimeout: Boolean,
    ) {
        val configurationMismatch = statusCode == 6003 || errorCode == 6003
        val editor = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .edit()
            .putString(
                HUAWEI_TOKEN_REQUEST_STATE,
                if (lateAfterTimeout) "error_after_timeout" else "error",
            )
            .putString(
                HUAWEI_TOKEN_CALLBACK_STATE,
                if (lateAfterTimeout) "error_after_timeout" else "error",
            )
            .putInt(HUAWEI_TOKEN_REQUEST_ERROR_AT, currentEpochSeconds())
            .putInt(HUAWEI_TOKEN_CALLBACK_ERROR_AT, currentEpochSeconds())
            .putString(HUAWEI_TOKEN_REQUEST_ERROR_CLASS, errorClass.take(100))
            .putString(HUAWEI_TOKEN_CALLBACK_ERROR_CLASS, errorClass.take(100))
            .putString(HUAWEI_TOKEN_REQUEST_SOURCE, source.take(40))
            .putString(HUAWEI_TOKEN_CALLBACK_SOURCE, source.take(40))
            .putBoolean(HUAWEI_TOKEN_CALLBACK_LATE, lateAfterTimeout)
            .putBoolean("flutter.huawei_configuration_mismatch", configurationMismatch)
        if (statusCode != null) {
            editor.putInt(HUAWEI_TOKEN_REQUEST_STATUS_CODE, statusCode)
        } else {
            editor.remove(HUAWEI_TOKEN_REQUEST_STATUS_CODE)
        }
        if (errorCode != null) {
            editor.putString(HUAWEI_TOKEN_REQUEST_ERROR_CODE, errorCode.toString())
            editor.putString(HUAWEI_TOKEN_CALLBACK_ERROR_CODE, errorCode.toString())
        } else {
            editor.putString(HUAWEI_TOKEN_REQUEST_ERROR_CODE, "HMS_TOKEN_ERROR")
            editor.putString(HUAWEI_TOKEN_CALLBACK_ERROR_CODE, "HMS_TOKEN_ERROR")
        }
        editor.apply()
        recordLastError(
            context,
            "huawei",
            when {
                configurationMismatch -> "HMS_CONFIGURATION_MISMATCH"
                errorCode != null -> errorCode.toString()
                else -> "HMS_TOKEN_ERROR"
            },
        )
        PushFailureException.logFailure(
            "hms.token_request.error",
            "statusCode" to statusCode,
            "errorCode" to errorCode,
            "errorClass" to errorClass,
            "configurationMismatch" to configurationMismatch,
            "lateAfterTimeout" to lateAfterTimeout,
            "source" to source,
        )
    }
}

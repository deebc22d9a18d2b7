/*
 * Turns incoming-call push payloads into a native ringing call: it validates and normalizes the
 * payload into a NativeIncomingCall, records per-call state in a private SharedPreferences file,
 * decides whether the delivery is new, a duplicate, a presentation retry or a replay, then shows
 * the notification and moves the call to RINGING. The dedupe decision and later per-call state
 * edits here run under ActionStore.stateLock, so the decision and the updates that follow it see
 * one consistent record. Delivery receipts go out through tryReportReceipt at the device_received
 * and ringing stages. stopPresentation tears down the alarm, job, notifications, action activity
 * and ring timer, and both terminal replays and handleTimeout rely on it.
 */
package app.fenrerix.nativecall

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import app.fenrerix.app.FenrerixCallActionActivity
import app.fenrerix.app.FenrerixNativeCallTimeoutReceiver
import app.fenrerix.nativecall.IncomingCallNotifier.Companion as ActionStore
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object NativeCallHandler {
    const val NONE = 0
    @JvmField val initMarker = 0
    private val incomingEventTypes = setOf("call_incoming", "incoming_call")
    private val terminalEventTypes = setOf(
        "call_answered", "call_declined", "call_missed", "missed_call", "call_timeout",
        "call_ended", "call_cancelled", "group_ended"
    )
    private const val MAX_SIGNATURE_LEN = 8192

    /**
     * Name of the SharedPreferences file that holds per-call state; each access to it in this
     * object is wrapped in ActionStore.stateLock.
     */
    private const val PREFS = "fenrerix_native_call_state_v1"
    /**
     * Default ring length used when a payload carries no expiry: expiresAt = issuedAt + 120,000
     * ms, two minutes.
     */
    internal val RING_MS = 120_000L
    /**
     * Allowed lead of issuedAt over the device clock: with now = 1,000,000, an issuedAt of
     * 1,300,000 passes, while 1,300,001 is rejected as issued_in_future.
     */
    internal val CLOCK_SKEW_MS = 5 * 60_000L
    /**
     * Longest accepted gap between issuedAt and expiresAt, 86,400,000 ms (24 hours); a wider
     * window is rejected as invalid_expiry_window.
     */
    internal val MAX_TTL_MS = 24 * 60 * 60_000L

    /**
     * Routes a decline through the shared action path with the action name "decline" and returns
     * that path's claim outcome unchanged.
     */
    @JvmStatic
    fun declineCall(context: Context, identifier: String): ClaimOutcome =
        NativeCallActionKt.handleAction(context, identifier, "decline")

    /** True when a user action journal exists for this call, by event id or call id. */
    private fun hasPendingAction(prefs: android.content.SharedPreferences, identifier: String): Boolean =
        NativeCallActionKt.loadJournal(prefs).any {
            // Only journal entries of type NativeCallActionJournal count; the identifier may match
            // either the event id or the call id.
            it is NativeCallActionJournal && (it.callEventId == identifier || it.callId == identifier)
        }

    /**
     * Sends a push receipt for the given stage when the provider and delivery binding allow it.
     * @return true if the receipt was queued
     */
    @JvmStatic
    fun tryReportReceipt(context: Context, receipt: ReceiptCandidate, stage: String): Boolean {
        // A receipt is queued only when every gate holds: the stage is a delivered type, the
        // binding is a valid hash, the provider is exactly fcm or huawei, observedAt falls within
        // the window, and a stored identity exists. Any failed gate leaves the method at the final
        // return false.
        val provider = receipt.provider
        val binding = receipt.deliveryBinding
        // The stage is trimmed and lowercased before the set lookup, so " Ringing " and "ringing"
        // are treated alike. The provider is compared as given, with no normalization.
        val normalizedStage = stage.trim().lowercase()
        if (normalizedStage in PushReceiptManager.deliveredEventTypes &&
            ReceiptFactory.isValidHash(binding) &&
            provider in setOf("fcm", "huawei")
        ) {
            val appContext = context.applicationContext
            val now = System.currentTimeMillis()
            if (ReceiptFactory.isWithinWindow(receipt.observedAt, now)) {
                val identity = PushReceiptManager.loadIdentity(appContext)
                if (identity != null) {
                    val securityDeviceId = identity.securityDeviceId
                    // The event is built as a call_incoming receipt for the call's event id and
                    // room, then user, installation device id, binding and receiptVersion 2 are
                    // added on top of whatever the builder produced.
                    val receiptJson = PushReceiptManager.buildReceiptEvent(
                        appContext,
                        mapOf(
                            "eventId" to receipt.callEventId,
                            "eventType" to "call_incoming",
                            "roomId" to receipt.roomId
                        ),
                        receipt.callEventId,
                        provider,
                        normalizedStage,
                        receipt.observedAt
                    )
                        .put("userId", identity.userId)
                        .put("deviceId", identity.installationDeviceId)
                        .put("deliveryBinding", binding)
                        .put("receiptVersion", 2)
                    // An empty security device id is removed instead of being written as "", so
                    // the key never appears with an empty value.
                    if (securityDeviceId.isNotEmpty()) {
                        receiptJson.put("securityDeviceId", securityDeviceId)
                    } else {
                        receiptJson.remove("securityDeviceId")
                    }
                    // The token upload is scheduled and the queue flushed only after a successful
                    // enqueue. The flush runs on a new thread so the caller, which may be handling
                    // the push, does not wait on it.
                    if (PushReceiptManager.queueReceipt(appContext, receiptJson, identity, receipt.deliveryBinding, receipt.observedAt)) {
                        PushTokenScheduler.scheduleTokenUpload(appContext, provider)
                        Thread { PushReceiptManager.flushReceiptQueue(appContext, provider) }.start()
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Reads the type from eventType, then event_type, then type, keeping the first key that is
     * present (even if blank), and returns it trimmed and lowercased. With no key present it
     * returns "", so {"type": " Call_Incoming "} gives "call_incoming".
     */
    fun resolveEventType(payload: Map<String, String>): String {
        val type = payload["eventType"] ?: payload["event_type"] ?: payload["type"]
        return (type ?: "").trim().lowercase()
    }

    /**
     * Verifies an incoming call payload, records its state and presents the native call UI.
     */
    @JvmStatic
    fun handleIncomingCall(
        context: Context,
        payload: LinkedHashMap<String, String>,
        tokenProvider: String
    ): NativeIncomingCallCoordinatorResult {
        // Checks run in this order: session, identity and field validation, receipt, notification
        // preference, the dedupe decision under the state lock, presentation, and then the RINGING
        // transition. Each early return reports handled = false except the duplicate that is still
        // ringing.
        val appContext = context.applicationContext

        // 0. Coordinator boundary trace.
        ActionStore.postWithDefaults(appContext, payload, tokenProvider, NativeCallTelemetryEventType.NATIVE_COORDINATOR_INVOKED, NativeCallTelemetryOutcome.STARTED, NativeCallTelemetryReasonCode.COORDINATOR_ENTERED)

        ActionStore.postWithDefaults(appContext, payload, tokenProvider, NativeCallTelemetryEventType.PAYLOAD_PARSE_STARTED, NativeCallTelemetryOutcome.STARTED, NativeCallTelemetryReasonCode.COORDINATOR_ENTERED)

        // Without a logged-in session nothing is parsed or stored, and the result carries no call.
        if (!NotificationPrefs.isUserLoggedIn(appContext)) {
            ActionStore.postWithDefaults(appContext, payload, tokenProvider, NativeCallTelemetryEventType.NATIVE_CALL_PRESENT_FAILED, NativeCallTelemetryOutcome.FAILED, NativeCallTelemetryReasonCode.UNAUTHENTICATED_SESSION, NativeCallTelemetryFailureCategory.AUTH, true)

            ActionStore.logSuppressedDecision(appContext, payload, tokenProvider, "unauthenticated_session")

            return NativeIncomingCallCoordinatorResult(
                handled = false,
                accepted = false,
                suppressionReason = "unauthenticated_session",
                call = null
            )
        }

        val now = System.currentTimeMillis()

        // The resolver gets both the provider config looked up with the raw provider name and the
        // trimmed, lowercased name (" FCM " becomes "fcm"). The lowercased name is the one stored
        // on the call.
        val providerCfg = EcKeys.getProviderConfig(tokenProvider)

        val normalizedProvider = tokenProvider.trim().lowercase()

        val resolved = NativeCallHelper.resolveCallIdentity(payload, normalizedProvider, now, providerCfg)

        val verification = when (resolved) {
            is InvalidResult ->
                ValidationInvalid(resolved.reason)

            is ResolvedResult -> {
                val eventId = resolved.callEventId
                val callId = resolved.callId
                val sig = resolved.signature

                // Values from the resolved signature take priority over payload fields; the
                // payload fallback takes the first non-empty key in the listed order.
                val roomId = sig?.roomId ?: ActionStore.firstNonEmptyValue(
                    payload,
                    "roomId", "room_id", "conversationId", "conversation_id"
                )

                val callerId = sig?.callerId ?: ActionStore.firstNonEmptyValue(
                    payload,
                    "callerId", "caller_id"
                )

                // && binds tighter than ||, so the payload is rejected when either a non-empty
                // room id or a non-empty caller id fails the identifier check; empty ids pass.
                if (
                    roomId.isNotEmpty() && !ActionStore.isValidIdentifier(roomId) ||
                    callerId.isNotEmpty() && !ActionStore.isValidIdentifier(callerId)
                ) {
                    ValidationInvalid("invalid_routing_identity")
                } else {
                    // Falls back from the signed issuedAt to the payload's issuedAt/issued_at and
                    // then to now, so a payload without any timestamp counts as issued at the
                    // moment of receipt.
                    val issuedAt = sig?.issuedAt
                        ?.toLong()
                        ?: ActionStore.parseExpiryMillis(
                            ActionStore.firstNonEmptyValue(payload, "issuedAt", "issued_at")
                        )
                        ?: now

                    if (issuedAt > now + CLOCK_SKEW_MS) {
                        ValidationInvalid("issued_in_future")
                    } else {
                        // With no expiry anywhere, expiresAt becomes issuedAt + RING_MS. For
                        // example, now = 1,000,000 with no timestamps gives 1,000,000 and
                        // 1,120,000, which is in the future with a 120,000 ms window, so it is
                        // valid.
                        val expiresAt = sig?.expiresAt
                            ?.toLong()
                            ?: ActionStore.parseExpiryMillis(
                                ActionStore.firstNonEmptyValue(payload, "expiresAt", "expires_at")
                            )
                            ?: (issuedAt + RING_MS)

                        if (expiresAt <= now) {
                            ValidationInvalid("expired")
                        } else if (expiresAt <= issuedAt || expiresAt - issuedAt > MAX_TTL_MS) {
                            ValidationInvalid("invalid_expiry_window")
                        } else {
                            val signature = ActionStore.firstNonEmptyValue(payload, "signature", "sig")

                            // Only the length of the signature is checked here; a value within
                            // 8,192 characters is copied onto the call as is.
                            if (signature.length > MAX_SIGNATURE_LEN) {
                                ValidationInvalid("invalid_signature_shape")
                            } else {
                                // The blank-to-"FenrerixApp" fallback and the 160-character cap
                                // apply only to the payload branch; a signed display name is used
                                // unchanged.
                                val callerName = sig?.callerDisplayName ?: ActionStore.firstNonEmptyValue(
                                    payload,
                                    "callerDisplayName", "caller_display_name", "callerName", "caller_name"
                                ).ifBlank { "FenrerixApp" }.take(160)

                                // As with the name, only the payload value is normalized: any
                                // value other than "video" (ignoring case) becomes "audio". A
                                // signed call type is taken as is.
                                val callType = sig?.callType ?: ActionStore.firstNonEmptyValue(
                                    payload,
                                    "callType", "call_type"
                                ).lowercase().let { if (it == "video") "video" else "audio" }

                                // A signed groupCall is true only for the exact string "true",
                                // while the payload value is compared ignoring case.
                                val groupCall = sig?.groupCall?.let { it == "true" }
                                    ?: ActionStore.firstNonEmptyValue(payload, "groupCall", "group_call")
                                        .equals("true", true)

                                // The binding comes only from the signature, so a call resolved
                                // without one carries an empty binding.
                                val platformBinding = sig?.deliveryBinding ?: ""

                                // The digest is the lowercase hex SHA-256 (64 characters) of event
                                // id, call id, call type and group flag joined by NUL characters.
                                // Changes to the room, caller or timestamps leave it unchanged,
                                // and the dedupe step uses it to tell a true duplicate from a
                                // conflicting replay.
                                val digest = "$eventId\u0000$callId\u0000$callType\u0000$groupCall"
                                    .toByteArray(Charsets.UTF_8)
                                    .let { MessageDigest.getInstance("SHA-256").digest(it) }
                                    .joinToString("") { b -> "%02x".format(b) }

                                ValidationValid(
                                    NativeIncomingCall(
                                        callEventId = eventId,
                                        callId = callId,
                                        roomId = roomId,
                                        callerId = callerId,
                                        callerDisplayName = callerName,
                                        callType = callType,
                                        groupCall = groupCall,
                                        issuedAt = issuedAt,
                                        expiresAt = expiresAt,
                                        provider = normalizedProvider,
                                        signature = signature,
                                        platformBinding = platformBinding,
                                        payloadDigest = digest,
                                        sourceData = LinkedHashMap(payload)
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }

        // A failed validation reports the verifier failure and logs the suppression with a
        // native_verifier_ prefix. Nothing is written to call state.
        if (verification is ValidationInvalid) {
            val reason = verification.reason

            System.currentTimeMillis()

            ActionStore.handleInvalidVerifier(appContext, tokenProvider, reason)

            ActionStore.logSuppressedDecision(
                appContext,
                payload,
                tokenProvider,
                "native_verifier_${verification.reason}"
            )

            return NativeIncomingCallCoordinatorResult(
                handled = false,
                accepted = false,
                suppressionReason = verification.reason,
                call = null
            )
        }

        val call = (verification as ValidationValid).call

        ActionStore.traceCallOwner(appContext, call, NativeCallTelemetryEventType.PAYLOAD_PARSE_SUCCESS, NativeCallTelemetryOutcome.SUCCESS, NativeCallTelemetryReasonCode.PAYLOAD_VERIFIED)
        ActionStore.traceCallOwner(appContext, call, NativeCallTelemetryEventType.CALL_IDENTITY_ACCEPTED, NativeCallTelemetryOutcome.SUCCESS, NativeCallTelemetryReasonCode.IDENTITY_VERIFIED)

        // Overwrite the routing fields with the verified values and drop the delivery binding.
        val validatedIdentity = call.callerId
        // Works on a copy of the payload, so the caller's map keeps its original values. Both
        // eventType and type are forced to incoming_call so readers of either key agree, and both
        // binding keys are removed so the map handed to presentation no longer carries the
        // binding.
        val sanitized = LinkedHashMap(payload)
        sanitized["eventId"] = call.callEventId
        sanitized["eventType"] = "incoming_call"
        sanitized["type"] = "incoming_call"
        sanitized["callId"] = call.callId
        if (call.roomId.isNotEmpty()) sanitized["roomId"] = call.roomId
        if (validatedIdentity.isNotEmpty()) sanitized["callerId"] = validatedIdentity
        sanitized["callerName"] = call.callerDisplayName
        sanitized["callType"] = call.callType
        sanitized["groupCall"] = call.groupCall.toString()
        sanitized["issuedAt"] = call.issuedAt.toString()
        sanitized["expiresAt"] = call.expiresAt.toString()
        sanitized["provider"] = call.provider
        sanitized.remove("delivery_binding")
        sanitized.remove("deliveryBinding")

        // The device_received receipt is sent before the notification preference gate, so a call
        // whose category is disabled is still acknowledged. When the factory returns null, no
        // receipt is attempted.
        val receiptTicket = ReceiptFactory.createFrom(call, System.currentTimeMillis())
        if (receiptTicket != null) {
            tryReportReceipt(appContext, receiptTicket, "device_received")
        }

        ActionStore.traceCallOwner(appContext, call, NativeCallTelemetryEventType.NATIVE_RECEIPT, NativeCallTelemetryOutcome.OBSERVED, NativeCallTelemetryReasonCode.DEVICE_RECEIPT_OBSERVED)

        // 3. Notification preference gate
        if (!NotificationPrefs.isNotificationEnabled(appContext, "incoming_call")) {
            ActionStore.traceCallOwner(appContext, call, NativeCallTelemetryEventType.NATIVE_CALL_PRESENT_FAILED, NativeCallTelemetryOutcome.FAILED, NativeCallTelemetryReasonCode.NOTIFICATION_CATEGORY_DISABLED)

            ActionStore.logSuppressedDecision(appContext, payload, tokenProvider, "notification_category_disabled")

            return NativeIncomingCallCoordinatorResult(
                handled = false,
                accepted = false,
                suppressionReason = "notification_category_disabled",
                call = call
            )
        }

        // 4. Atomic state decision
        val dedupeNow = System.currentTimeMillis()

        // The lookup and the write of a new record share one critical section, so two deliveries
        // of the same call cannot both find no record and both take the NEW path.
        val status = synchronized(ActionStore.stateLock) {
            val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

            // Old records are pruned before the lookup, so a record removed by the prune is
            // treated as absent and the call counts as new.
            ActionStore.pruneOldCalls(prefs, dedupeNow)

            val exactState = ActionStore.findCallStateInPrefs(prefs, call.callEventId, call.callId)

            if (exactState != null) {
                val existing = exactState
                // A record still RECEIVED or RINGING past its expiry is rewritten as TIMEOUT and
                // the delivery is answered as a terminal replay. For example, expiresAt = 1,000
                // with dedupeNow = 1,000 qualifies because the comparison is <=.
                if ((existing.status == CallState.RECEIVED || existing.status == CallState.RINGING) &&
                    existing.expiresAt <= dedupeNow
                ) {
                    ActionStore.saveCallState(
                        prefs,
                        existing.copy(
                            status = CallState.TIMEOUT,
                            updatedAt = dedupeNow
                        ),
                        allowCurrent = false
                    )

                    ReceiptStatus.TERMINAL_REPLAY
                } else {
                    // A conflict needs both sides non-blank and different; a blank room or caller
                    // on either side never conflicts.
                    val roomConflict = existing.roomId.isNotBlank() &&
                        call.roomId.isNotBlank() &&
                        existing.roomId != call.roomId

                    val callerConflict = existing.callerId.isNotBlank() &&
                        call.callerId.isNotBlank() &&
                        existing.callerId != call.callerId

                    if (roomConflict || callerConflict) {
                        ReceiptStatus.REPLAY_CONFLICT
                    } else {
                        // Backfills room, caller and binding that an earlier delivery lacked. It
                        // also moves the provider from websocket to fcm or huawei when a push copy
                        // arrives, and leaves the record current only while its status is not
                        // terminal.
                        if (
                            (existing.roomId.isEmpty() && call.roomId.isNotEmpty()) ||
                            (existing.callerId.isEmpty() && call.callerId.isNotEmpty()) ||
                            (existing.deliveryBinding.isEmpty() && call.deliveryBinding.isNotEmpty())
                        ) {
                            // Fill identity fields that were missing in the first observation.
                            ActionStore.saveCallState(
                                prefs,
                                existing.copy(
                                    roomId = existing.roomId.ifBlank { call.roomId },
                                    callerId = existing.callerId.ifBlank { call.callerId },
                                    updatedAt = dedupeNow,
                                    provider = if (existing.provider == "websocket" &&
                                        call.provider in setOf("fcm", "huawei")
                                    ) call.provider else existing.provider,
                                    deliveryBinding = existing.deliveryBinding.ifBlank { call.deliveryBinding }
                                ),
                                allowCurrent = !existing.status.isTerminal()
                            )
                        }

                        // ANSWERED is grouped with terminal statuses here, so a redelivery after
                        // answering is a terminal replay and never rings again.
                        val terminal =
                            existing.status.isTerminal() ||
                            existing.status == CallState.ANSWERED

                        val sameIdentity = existing.payloadDigest == call.payloadDigest

                        // Same digest on a live record: RINGING means a plain duplicate, and any
                        // other live status means the earlier presentation never reached RINGING
                        // and may be retried. A different digest on a live record is a conflict.
                        if (!terminal && sameIdentity) {
                            if (existing.status == CallState.RINGING) {
                                ReceiptStatus.DUPLICATE
                            } else {
                                ReceiptStatus.RETRY_PRESENTATION
                            }
                        } else if (!terminal) {
                            ReceiptStatus.REPLAY_CONFLICT
                        } else {
                            ReceiptStatus.TERMINAL_REPLAY
                        }
                    }
                }
            } else {
                // A first delivery is stored as RECEIVED; it becomes RINGING only after the
                // notification is shown.
                ActionStore.saveCallState(
                    prefs,
                    PendingAction(
                        callEventId = call.callEventId,
                        callId = call.callId,
                        roomId = call.roomId,
                        callerId = call.callerId,
                        callerName = call.callerDisplayName,
                        callType = call.callType,
                        groupCall = call.groupCall,
                        status = CallState.RECEIVED,
                        receivedAt = dedupeNow,
                        expiresAt = call.expiresAt,
                        updatedAt = dedupeNow,
                        provider = call.provider,
                        platformBinding = call.deliveryBinding,
                        payloadDigest = call.payloadDigest
                    ),
                    allowCurrent = true
                )

                ReceiptStatus.NEW
            }
        }

        // isRetry is true only for a duplicate whose notification has disappeared.
        // RETRY_PRESENTATION yields false and goes through the regular presentation path.
        val isRetry = when (status) {
            ReceiptStatus.NEW -> {
                ActionStore.traceCallOwner(appContext, call, NativeCallTelemetryEventType.DEDUPE_ACCEPTED, NativeCallTelemetryOutcome.SUCCESS, NativeCallTelemetryReasonCode.NEW_CALL_ACCEPTED)
                false
            }
            ReceiptStatus.REPLAY_CONFLICT, ReceiptStatus.TERMINAL_REPLAY -> {
                ActionStore.traceCallOwner(appContext, call, NativeCallTelemetryEventType.DEDUPE_REJECTED, NativeCallTelemetryOutcome.FAILED, if (status == ReceiptStatus.REPLAY_CONFLICT) NativeCallTelemetryReasonCode.REPLAY_CONFLICT else NativeCallTelemetryReasonCode.TERMINAL_REPLAY)
                // A terminal replay also tears down any notification, alarm or job still present
                // for the call; a conflict leaves presentation untouched.
                if (status == ReceiptStatus.TERMINAL_REPLAY) stopPresentation(appContext, call.callId, sanitized)
                return NativeIncomingCallCoordinatorResult(
                    handled = false, accepted = false,
                    suppressionReason = if (status == ReceiptStatus.REPLAY_CONFLICT) "replay_conflict" else "terminal_replay",
                    call = call
                )
            }
            ReceiptStatus.RETRY_PRESENTATION -> {
                ActionStore.traceCallOwner(appContext, call, NativeCallTelemetryEventType.DEDUPE_ACCEPTED, NativeCallTelemetryOutcome.SUCCESS, NativeCallTelemetryReasonCode.PRESENTATION_RETRY_ACCEPTED)
                false
            }
            ReceiptStatus.DUPLICATE -> {
                val nm = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Looks for an active notification whose id equals callId.hashCode(). A
                // SecurityException from the notification manager is treated as no active
                // notification, which leads to re-presentation.
                val active = try { nm.activeNotifications.any { it.id == call.callId.hashCode() } } catch (_: SecurityException) { false }
                // The call is still visibly ringing, so only a fresh ringing receipt is attempted,
                // and handled and accepted are reported as true.
                if (active) {
                    ActionStore.traceCallOwner(appContext, call, NativeCallTelemetryEventType.DEDUPE_REJECTED, NativeCallTelemetryOutcome.OBSERVED, NativeCallTelemetryReasonCode.DUPLICATE_ALREADY_RINGING)
                    val recoveryTicket = ReceiptFactory.createFrom(call, System.currentTimeMillis())
                    if (recoveryTicket != null) {
                        tryReportReceipt(appContext, recoveryTicket, "ringing")
                    }
                    return NativeIncomingCallCoordinatorResult(
                        handled = true, accepted = true, suppressionReason = "duplicate_already_ringing", call = call
                    )
                }
                ActionStore.traceCallOwner(appContext, call, NativeCallTelemetryEventType.DEDUPE_ACCEPTED, NativeCallTelemetryOutcome.SUCCESS, NativeCallTelemetryReasonCode.PRESENTATION_RETRY_ACCEPTED)
                true
            }
        }

        // For providers other than fcm and huawei, the record's lastReceipt is stamped with a
        // marker, since receipts are only sent for those two.
        if (!call.provider.equals("fcm") && !call.provider.equals("huawei")) {
            val eventId = call.callEventId
            val sentinel = "push_receipt_not_applicable".take(80)
            synchronized(ActionStore.stateLock) {
                val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                // The event id is passed as both lookup keys.
                val current = ActionStore.findCallStateInPrefs(prefs, eventId, eventId)
                if (current != null) {
                    ActionStore.saveCallState(
                        prefs, current.copy(
                            updatedAt = System.currentTimeMillis(),
                            lastReceipt = sentinel
                        ),
                        allowCurrent = !current.status.isTerminal()
                    )
                }
            }
        }

        ActionStore.traceCallOwner(appContext, call, NativeCallTelemetryEventType.NATIVE_CALL_PRESENT_STARTED, NativeCallTelemetryOutcome.STARTED, NativeCallTelemetryReasonCode.PRESENTATION_STARTED)

        // The retry branch bypasses NativeCallHelper.presentNotification: the foreground
        // evaluation is used only for its snapshot, and the result is built by hand with
        // suppression off and a fixed reason.
        val result = if (isRetry) {
            // The call is already ringing but its notification is gone: present it again.
            val config = NativeCallHelper.evaluateForegroundSuppression(appContext, sanitized)
            val notified = ActionStore.presentIncomingCall(appContext, call.provider, sanitized)
            FenrerixNotificationPresentationResult(config.snapshot, false, "missing_active_call_notification_retry", notified)
        } else {
            NativeCallHelper.presentNotification(appContext, call.provider, sanitized)
        }
        ActionStore.logDecision(sanitized, call.provider, result)
        // A notification that was not displayed ends handling with the presenter's reason. Only
        // the reason duplicate_event gets its own telemetry code; all others map to
        // PRESENTATION_FAILED.
        if (!result.notificationDisplayed) {
            val reason = if (result.suppressionReason == "duplicate_event") NativeCallTelemetryReasonCode.DUPLICATE_EVENT else NativeCallTelemetryReasonCode.PRESENTATION_FAILED
            ActionStore.traceCallOwner(appContext, call, NativeCallTelemetryEventType.NATIVE_CALL_PRESENT_FAILED, NativeCallTelemetryOutcome.FAILED, reason)
            return NativeIncomingCallCoordinatorResult(
                handled = false,
                accepted = false,
                suppressionReason = result.suppressionReason,
                call = call
            )
        }

        // The RINGING update is made after the notification is already visible. If the update
        // reports no transition, that notification is torn down again and the call is not
        // accepted.
        val transitioned = ActionStore.updateCallStatusByIdentifier(appContext, call.callEventId, CallState.RINGING)
        if (!transitioned) {
            stopPresentation(appContext, call.callId, sanitized)
            ActionStore.traceCallOwner(appContext, call, NativeCallTelemetryEventType.NATIVE_CALL_PRESENT_FAILED, NativeCallTelemetryOutcome.FAILED, NativeCallTelemetryReasonCode.TERMINAL_RACE_WON)
            return NativeIncomingCallCoordinatorResult(
                handled = false,
                accepted = false,
                suppressionReason = "terminal_race_won",
                call = call
            )
        }

        // The timeout is scheduled from the stored record rather than from the parsed call; if the
        // record cannot be read, no timeout is scheduled.
        ActionStore.getCallStateByIdentifier(appContext, call.callEventId)?.let { state ->
            NativeCallHelper.scheduleCallTimeout(appContext, state)
        }
        val ringTicket = ReceiptFactory.createFrom(call, System.currentTimeMillis())
        // ringTicket is null when the factory declines the call; that case is reported as
        // RINGING_RECEIPT_NOT_QUEUED, the same as a refused enqueue.
        val receiptQueued = ringTicket?.let {
            tryReportReceipt(appContext, it, "ringing")
        } ?: false
        ActionStore.traceCallOwner(appContext, call, NativeCallTelemetryEventType.RINGING_RECEIPT_QUEUED, if (receiptQueued) NativeCallTelemetryOutcome.SUCCESS else NativeCallTelemetryOutcome.FAILED, if (receiptQueued) NativeCallTelemetryReasonCode.RINGING_RECEIPT_QUEUED else NativeCallTelemetryReasonCode.RINGING_RECEIPT_NOT_QUEUED)
        // The event carries the record as read after the transition, and may be null if it cannot
        // be found.
        CallEventStreamHandler.sendEvent(ActionStore.getCallStateByIdentifier(appContext, call.callEventId), "ringing")

        return NativeIncomingCallCoordinatorResult(
            handled = true,
            accepted = true,
            suppressionReason = "native_call_presented",
            call = call
        )
    }

    /**
     * Stop native call presentation: cancel notification + alarms for a given call ID.
     */
    @JvmStatic
    fun stopPresentation(
        context: Context,
        callId: String,
        payload: Map<String, String>
    ) {
        // Only the call id and the resolved event type are logged.
        PushTokenScheduler.logInfo("native_call.stop_presentation", "call_id" to callId, "event_type" to resolveEventType(payload))

        // The record is looked up with callId as both keys, so the real event id can be recovered.
        // Without a record, callId stands in for both ids.
        val state = synchronized(ActionStore.stateLock) {
            val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            ActionStore.findCallStateInPrefs(prefs, callId, callId)
        }

        val callEventId = state?.callEventId ?: callId
        val stateCallId = state?.callId ?: callId

        if (callEventId.isNotBlank() && stateCallId.isNotBlank()) {
            val appContext = context.applicationContext
            val am = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The PendingIntent is rebuilt with a request code derived from the call id's
            // hashCode. Android matches PendingIntents by request code and Intent.filterEquals
            // (action, component and data, not extras), so the cancels reach an alarm only when
            // both of those line up.
            val pendingIntent = PendingIntent.getBroadcast(
                appContext,
                stateCallId.hashCode() xor 0x5a4b3c2d,
                Intent(appContext, FenrerixNativeCallTimeoutReceiver::class.java)
                    .setAction("app.fenrerix.app.native_call.TIMEOUT")
                    .putExtra("call_event_id", callEventId)
                    .putExtra("call_id", stateCallId),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            // Removes the alarm first and then invalidates the PendingIntent itself. With
            // FLAG_UPDATE_CURRENT, getBroadcast creates one if none existed, so it must be
            // cancelled as well.
            am.cancel(pendingIntent)
            pendingIntent.cancel()

            // A failure to cancel the job is only logged, so the notification and UI cleanup below
            // still run.
            try {
                val jobScheduler = appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                jobScheduler.cancel(stateCallId.hashCode() xor 0x5a4d3c2d)
            } catch (t: Throwable) {
                PushTokenScheduler.logWarning("native_call.stop_presentation.job_cancel_failed", "errorClass" to t.javaClass.name)
            }
        }
        // Notification suppression and cancellation run even when the alarm block was skipped for
        // blank ids.
        NativeCallHelper.suppressCallNotification(context, callId)
        NativeCallHelper.cancelIncomingNotifications(context, payload)
        val targetId = callId.trim()
        if (targetId.isNotEmpty()) {
            // Work on the call action activity is posted to its main-thread handler instead of
            // running on the caller's thread; a blank call id skips it.
            FenrerixCallActionActivity.mainHandler.post(CallActionFinisher(targetId, 0))
        }
        synchronized(CallRingTimer.lock) {
            // The callbacks removed are those of the single shared stopRunnable, which is not
            // keyed to this call.
            CallRingTimer.handler.removeCallbacks(CallRingTimer.stopRunnable)
        }
    }

    /**
     * Marks the call as TIMEOUT, stops presentation, emits the event and shows a missed call
     * notification when the call had not ended yet.
     */
    @JvmStatic
    fun handleTimeout(context: Context, identifier: String) {
        val appContext = context.applicationContext
        // A recorded user action for either id takes precedence, and the timeout then does nothing
        // at all.
        val hasPendingAction = synchronized(ActionStore.stateLock) {
            val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // A recorded user action for this call wins over the timeout.
            hasPendingAction(prefs, identifier)
        }
        if (hasPendingAction) return
        val state = ActionStore.getCallStateByIdentifier(appContext, identifier)
        if (state != null) {
            // The status is captured before the TIMEOUT update, and the missed-call notification
            // further down is shown only when that earlier status was not terminal.
            val noActionTaken = state.status.isTerminal()
            // Teardown, the timeout event and the missed-call notice all depend on this update
            // reporting a transition, so repeated timeouts for one call act at most once through
            // this path.
            val transitioned = ActionStore.updateCallStatusByIdentifier(appContext, identifier, CallState.TIMEOUT)
            if (transitioned) {
                stopPresentation(appContext, state.callId, state.toEventMap())
                CallEventStreamHandler.sendEvent(ActionStore.getCallStateByIdentifier(appContext, identifier), "timeout")
                if (!noActionTaken) {
                    // The missed-call notice reuses the pre-update record's event map with
                    // eventType replaced by call_missed, and goes through the same presenter as
                    // incoming calls.
                    val timeoutMap = state.toEventMap().toMutableMap()
                    timeoutMap["eventType"] = "call_missed"
                    NativeCallHelper.presentNotification(appContext, state.provider, timeoutMap)
                }
            }
        }
    }
}

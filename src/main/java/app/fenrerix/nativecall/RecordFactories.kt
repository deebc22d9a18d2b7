@file:Suppress("FunctionName", "UNUSED_PARAMETER")

package app.fenrerix.nativecall

import org.json.JSONObject

// The Kotlin code builds these Java value classes with named arguments, which Java constructors
// do not accept. Each factory takes the names and hands the values on to the constructor in its
// order. The trailing byName parameter only keeps a factory's signature apart from the
// constructor's, so a positional call still goes straight to the constructor.

internal fun RemovedRecord(
    requestId: String, callId: String, userId: String, installationId: String,
    securityDeviceId: String, queuedAtMs: Long, expiresAtMs: Long, byName: Unit = Unit,
) = RemovedRecord(requestId, callId, userId, installationId, securityDeviceId, queuedAtMs, expiresAtMs)

internal fun RemovedOwnerIdentity(
    userId: String, installationId: String, securityDeviceId: String, loggedIn: Boolean, byName: Unit = Unit,
) = RemovedOwnerIdentity(userId, installationId, securityDeviceId, loggedIn)

internal fun RuntimeSnapshot(
    socketConnected: Boolean, processForeground: Boolean, activityResumed: Boolean, activityVisible: Boolean,
    conversationVisible: Boolean, currentConversationId: String, userPresence: Boolean, byName: Unit = Unit,
) = RuntimeSnapshot(
    socketConnected, processForeground, activityResumed, activityVisible, conversationVisible,
    currentConversationId, userPresence,
)

/** platformBinding is the push's delivery binding. */
internal fun NativeIncomingCall(
    callEventId: String, callId: String, roomId: String, callerId: String, callerDisplayName: String,
    callType: String, groupCall: Boolean, issuedAt: Long, expiresAt: Long, provider: String,
    signature: String, platformBinding: String, payloadDigest: String, sourceData: Map<String, String>,
    byName: Unit = Unit,
): NativeIncomingCall = NativeIncomingCall(
    callEventId, callId, roomId, callerId, callerDisplayName, callType, groupCall, issuedAt, expiresAt,
    provider, signature, platformBinding, payloadDigest, LinkedHashMap<String, Any>(sourceData),
)

/** handled is the result's accepted flag and accepted its notificationDisplayed flag. */
internal fun NativeIncomingCallCoordinatorResult(
    handled: Boolean, accepted: Boolean, suppressionReason: String, call: NativeIncomingCall?, byName: Unit = Unit,
) = NativeIncomingCallCoordinatorResult(handled, accepted, suppressionReason, call)

internal fun NativeCallRecord(
    callEventId: String, callId: String, roomId: String, callerId: String, callerDisplayName: String,
    callType: String, groupCall: Boolean, status: CallState, receivedAt: Long, ringingAt: Long,
    updatedAt: Long, expiresAt: Long, provider: String, deliveryBinding: String, actionClaim: String,
    lastReceipt: String, payloadDigest: String, byName: Unit = Unit,
) = NativeCallRecord(
    callEventId, callId, roomId, callerId, callerDisplayName, callType, groupCall, status, receivedAt,
    ringingAt, updatedAt, expiresAt, provider, deliveryBinding, actionClaim, lastReceipt, payloadDigest,
)

/** A call first seen by the coordinator: RECEIVED and not ringing yet, with no action or receipt. */
internal fun PendingAction(
    callEventId: String, callId: String, roomId: String, callerId: String, callerName: String,
    callType: String, groupCall: Boolean, status: CallState, receivedAt: Long, expiresAt: Long,
    updatedAt: Long, provider: String, platformBinding: String, payloadDigest: String,
) = NativeCallRecord(
    callEventId, callId, roomId, callerId, callerName, callType, groupCall, status, receivedAt, 0L,
    updatedAt, expiresAt, provider, platformBinding, "", "", payloadDigest,
)

internal fun PushHttpResult(responseClass: String, status: Int?, errorClass: String?, byName: Unit = Unit) =
    PushHttpResult(responseClass, status, errorClass)

internal fun ReceiptSessionIdentity(
    userId: String, installationDeviceId: String, securityDeviceId: String, byName: Unit = Unit,
) = ReceiptSessionIdentity(userId, installationDeviceId, securityDeviceId)

internal fun PendingNativeReceipt(
    id: String, userId: String, provider: String, installationDeviceId: String, securityDeviceId: String,
    deliveryBinding: String, observedAt: Long, payload: JSONObject, byName: Unit = Unit,
) = PendingNativeReceipt(id, userId, provider, installationDeviceId, securityDeviceId, deliveryBinding, observedAt, payload)

internal fun RegisteredReceiptIdentity(
    userId: String, provider: String, installationDeviceId: String, securityDeviceId: String, tokenHash: String,
    byName: Unit = Unit,
) = RegisteredReceiptIdentity(userId, provider, installationDeviceId, securityDeviceId, tokenHash)

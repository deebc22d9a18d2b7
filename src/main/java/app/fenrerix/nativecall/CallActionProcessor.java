/*
 * Serves two callbacks over SharedPreferences, chosen by variant. Variant 0 verifies a Huawei
 * fallback capability against the owner identity and checks its replay entry. It then either
 * answers idempotently, rejects it, or hands a new or stored call record to
 * NativeCallActionKt.claim. Any other variant takes the HTTP response to a dispatched action and
 * turns status and body into one of three journal updates. It commits that update under the same
 * journalKey(actionRequestId) that variant 0 reads on replay.
 */
package app.fenrerix.nativecall;

import app.camera.ValueMapper;

import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Set;

import kotlin.Pair;
import kotlin.Result;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Callers pick the behaviour through variant and pass the SharedPreferences as the single invoke
 * argument, so subject and detail must hold the types that branch casts to.
 */
public final class CallActionProcessor implements Function1 {
    /**
     * Value 0 runs the fallback capability claim; every other value runs the HTTP response update.
     */
    public final int variant;

    /**
     * Holds a HuaweiFallbackCapability for variant 0, or the actionRequestId String otherwise;
     * invoke casts it without checking.
     */
    public final Object subject;

    /**
     * Holds a NativeCallActionOwnerIdentity for variant 0, or a NativeHttpResponse otherwise.
     */
    public final Object detail;

    /**
     * One clock reading supplied by the caller, so every expiry and deadline comparison within a
     * single invoke uses the same instant.
     */
    public final long nowMs;

    public CallActionProcessor(Object subject, Object detail, long nowMs, int variant) {
        this.variant = variant;
        this.subject = subject;
        this.detail = detail;
        this.nowMs = nowMs;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0: {
                HuaweiFallbackCapability capability = (HuaweiFallbackCapability) this.subject;
                String qualifiedAction = capability.action;
                NativeCallActionOwnerIdentity owner = (NativeCallActionOwnerIdentity) this.detail;
                SharedPreferences preferences = (SharedPreferences) obj;
                Intrinsics.checkNotNullParameter(preferences, "preferences");
                kotlin.text.Regex replayBlockedRegex = NativeCallActionKt.e2eReplayBlockedRegex;
                long nowMs = this.nowMs;
                String callGroupId = capability.callId;
                String eventId = capability.callEventId;
                String capabilityJwt = capability.encoded;
                // All four gates must hold: provider exactly "huawei", expiresAtMs strictly after
                // nowMs, a complete owner identity, and an owner digest equal to deviceBinding
                // under a constant-time compare; any miss falls through to
                // invalid_verified_fallback.
                if (Intrinsics.areEqual(capability.provider, "huawei") && capability.expiresAtMs > nowMs && owner.isComplete() && NativeCallActionKt.constantTimeEquals(owner.ownerDigestToken(), capability.deviceBinding)) {
                    NativeCallActionKt.pruneExpired(preferences, nowMs);
                    Base64.Encoder encoder = CallActionTokens.base64Encoder;
                    String jti = capability.jti;
                    Intrinsics.checkNotNullParameter(jti, "jti");
                    Charset charset = StandardCharsets.US_ASCII;
                    Intrinsics.checkNotNullExpressionValue(charset, "US_ASCII");
                    byte[] jtiBytes = jti.getBytes(charset);
                    Intrinsics.checkNotNullExpressionValue(jtiBytes, "getBytes(...)");
                    // Replay key is the digest of the jti's US-ASCII bytes, joined with no
                    // separator through ValueMapper(3); the same key is also passed on to claim
                    // below.
                    String jtiReplayKey = kotlin.collections.ArraysKt.joinToString(CallActionTokens.digest(jtiBytes), "", "", "", -1, "...", new ValueMapper(3));
                    // Built from event id, call id, qualified action and the owner digest; it also
                    // names the journal that a replay is checked against.
                    String actionRequestId = CallActionTokens.actionRequestId(eventId, callGroupId, qualifiedAction, CallActionTokens.ownerDigest(owner.userId, owner.installationDeviceId, owner.securityDeviceId));
                    // A stored replay entry means this capability token was already used.
                    Object previousResult;
                    try {
                        // A missing entry becomes an empty string, which JSONObject rejects, so no
                        // entry and a malformed entry both end as a failure.
                        String stored = preferences.getString("action_jti_v1_" + jtiReplayKey, null);
                        String storedJson = stored == null ? "" : stored;
                        JSONObject replayEntry = new JSONObject(storedJson);
                        // getString and getLong throw on a missing field, so a partial entry is
                        // treated like no entry at all.
                        String storedRequestId = replayEntry.getString("actionRequestId");
                        Long storedExpiresAtMs = replayEntry.getLong("expiresAtMs");
                        previousResult = new Pair(storedRequestId, storedExpiresAtMs);
                    } catch (Throwable e) {
                        previousResult = kotlin.ResultKt.createFailure(e);
                    }
                    // A failure maps to null; a successful read yields the pair (stored
                    // actionRequestId, stored expiresAtMs).
                    Pair previous = (Pair) (previousResult instanceof Result.Failure ? null : previousResult);
                    if (previous != null) {
                        NativeCallActionJournal existingJournal = NativeCallActionKt.parseRecord(preferences.getString(NativeCallActionKt.journalKey(actionRequestId), null));
                        // A jti already seen is accepted again only when the stored request id
                        // equals this one and its journal exists with the same action and the same
                        // capability token; any mismatch reports "replayed".
                        if (!Intrinsics.areEqual(previous.getFirst(), actionRequestId) || !Intrinsics.areEqual(existingJournal != null ? existingJournal.action : null, qualifiedAction) || !existingJournal.capability.equals(capabilityJwt)) {
                            return new ClaimResult(ClaimOutcome.REJECTED, null, "replayed", 2);
                        }
                        ClaimOutcome claimOutcome = ClaimOutcome.IDEMPOTENT;
                        // The same request arriving again returns the existing journal as
                        // IDEMPOTENT instead of claiming a second time.
                        return new ClaimResult(claimOutcome, existingJournal, null, 4);
                    }
                    NativeCallRecord existingRecord = IncomingCallNotifier.findCallState(preferences, eventId, callGroupId);
                    // A stored call state must match event id, call id and call type exactly and
                    // must not be a group call, else the call counts as unknown.
                    if (existingRecord != null && (!Intrinsics.areEqual(existingRecord.callEventId, eventId) || !Intrinsics.areEqual(existingRecord.callId, callGroupId) || !Intrinsics.areEqual(existingRecord.callType, capability.callType) || existingRecord.groupCall)) {
                        return new ClaimResult(ClaimOutcome.REJECTED, null, "unknown_call", 2);
                    }
                    NativeCallRecord claimRecord;
                    if (existingRecord == null) {
                        MessageDigest messageDigest;
                        try {
                            messageDigest = MessageDigest.getInstance("SHA-256");
                        } catch (NoSuchAlgorithmException e) {
                            // Every Java platform must provide SHA-256, so this branch is not
                            // expected; the checked exception passes through unchanged.
                            throw rethrowUnchecked(e);
                        }
                        Charset jwtCharset = StandardCharsets.US_ASCII;
                        Intrinsics.checkNotNullExpressionValue(jwtCharset, "US_ASCII");
                        byte[] capabilityJwtBytes = capabilityJwt.getBytes(jwtCharset);
                        Intrinsics.checkNotNullExpressionValue(capabilityJwtBytes, "getBytes(...)");
                        byte[] digest = messageDigest.digest(capabilityJwtBytes);
                        Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                        // Only a digest of the whole capability token, joined through
                        // ValueMapper(6), goes into the new record, not the token itself.
                        String capabilityDigest = kotlin.collections.ArraysKt.joinToString(digest, "", "", "", -1, "...", new ValueMapper(6));
                        long jtiExpiresAtMs = capability.expiresAtMs;
                        // With no stored call state, a fresh RINGING record is built from the
                        // capability, with nowMs filling three time fields and expiry copied from
                        // the capability.
                        claimRecord = new NativeCallRecord(capability.callEventId, capability.callId, "", "", "SampleApp", capability.callType, false, CallState.RINGING, nowMs, nowMs, nowMs, jtiExpiresAtMs, "huawei", capability.tokenBinding, "", "huawei_fallback_capability_received", capabilityDigest);
                    } else {
                        claimRecord = existingRecord;
                    }
                    // The last argument is true only when the record was built just above, so
                    // claim can tell a new record from a stored one.
                    return NativeCallActionKt.claim(preferences, claimRecord, capability.action, owner, "huawei_verified_fallback", capabilityJwt, jtiReplayKey, capability.expiresAtMs, nowMs, existingRecord == null);
                }
                // Reached when any gate on the capability, expiry or owner binding fails.
                return new ClaimResult(ClaimOutcome.REJECTED, null, "invalid_verified_fallback", 2);
            }
            default: {
                // In this branch subject is the request id and detail is the HTTP response.
                String actionRequestId2 = (String) this.subject;
                NativeHttpResponse nativeHttpResponse = (NativeHttpResponse) this.detail;
                SharedPreferences preferences2 = (SharedPreferences) obj;
                Intrinsics.checkNotNullParameter(preferences2, "preferences");
                kotlin.text.Regex replayBlockedRegex = NativeCallActionKt.e2eReplayBlockedRegex;
                Intrinsics.checkNotNullParameter(nativeHttpResponse, "response");
                long nowMs = this.nowMs;
                String body = nativeHttpResponse.body;
                NativeCallActionJournal dispatchedJournal = NativeCallActionKt.parseRecord(preferences2.getString(NativeCallActionKt.journalKey(actionRequestId2), null));
                // No journal stored for this request, so there is nothing to update.
                if (dispatchedJournal == null) {
                    return null;
                }
                // Journals already DISPATCHED, TERMINALLY_RETIRED or RECONCILIATION_EXHAUSTED come
                // back unchanged, so a late response cannot move them to another phase.
                if (dispatchedJournal.phase == CallPhase.DISPATCHED || dispatchedJournal.phase == CallPhase.TERMINALLY_RETIRED || dispatchedJournal.phase == CallPhase.RECONCILIATION_EXHAUSTED) {
                    return dispatchedJournal;
                }
                Set successOutcomes = SuccessfulOutcomes.successOutcomes;
                String storedAction = dispatchedJournal.action;
                Integer status = nativeHttpResponse.status;
                // Stays RETRY for a null status, for 408, 425, 429, for any status of 500 or more,
                // and for a 2xx whose body fails the checks below.
                CallDecision callDecisionClassifyHttpDecision = CallDecision.RETRY;
                // For example, 503 stays RETRY, 404 becomes REJECT, and 200 with ok and
                // authoritative true and every field matching becomes AUTHORIZE.
                if (status != null && status.intValue() != 408 && status.intValue() != 425 && status.intValue() != 429 && status.intValue() < 500) {
                    int code = status;
                    if (200 <= code && code < 300) {
                        Object parsed;
                        try {
                            parsed = new JSONObject(body);
                        } catch (Throwable e) {
                            parsed = kotlin.ResultKt.createFailure(e);
                        }
                        JSONObject response = (JSONObject) (parsed instanceof Result.Failure ? null : parsed);
                        if (response != null) {
                            // Any stored action other than "answer" expects the server to report
                            // "rejected".
                            String expectedCallStatus = Intrinsics.areEqual(storedAction, "answer") ? "answered" : "rejected";
                            // Only an authoritative answer matching this very request authorizes dispatch.
                            if (response.optBoolean("ok", false)
                                    && response.optBoolean("authoritative", false)
                                    && SuccessfulOutcomes.successOutcomes.contains(response.optString("outcome"))
                                    && Intrinsics.areEqual(response.optString("actionRequestId"), dispatchedJournal.actionRequestId)
                                    && Intrinsics.areEqual(response.optString("callId"), dispatchedJournal.callId)
                                    && Intrinsics.areEqual(response.optString("action"), storedAction)
                                    && Intrinsics.areEqual(response.optString("callStatus"), expectedCallStatus)) {
                                callDecisionClassifyHttpDecision = CallDecision.AUTHORIZE;
                            }
                        }
                    } else {
                        // Non-2xx statuses below 500 other than 408, 425 and 429, such as 301 or
                        // 403, count as a rejection.
                        callDecisionClassifyHttpDecision = CallDecision.REJECT;
                    }
                }
                // Every response counts one more transport attempt, whatever the decision.
                int attempts = dispatchedJournal.transportAttempts + 1;
                NativeCallActionJournal nativeCallRecordCopy;
                switch (callDecisionClassifyHttpDecision.ordinal()) {
                    case 0: {
                        Integer authorizedStatus = nativeHttpResponse.status;
                        Object outcomeResult;
                        try {
                            // The body is parsed again only to read outcome; a parse failure
                            // leaves outcome as an empty string.
                            outcomeResult = new JSONObject(body).optString("outcome");
                        } catch (Throwable e) {
                            outcomeResult = kotlin.ResultKt.createFailure(e);
                        }
                        Object outcome = "";
                        if (!(outcomeResult instanceof Result.Failure)) {
                            outcome = outcomeResult;
                        }
                        Intrinsics.checkNotNullExpressionValue(outcome, "getOrDefault(...)");
                        // Stores AUTHORIZED_PENDING_DISPATCH with the new attempt count, the HTTP
                        // status and the server outcome.
                        nativeCallRecordCopy = NativeCallActionJournal.copy(dispatchedJournal, CallPhase.AUTHORIZED_PENDING_DISPATCH, attempts, Long.MAX_VALUE, authorizedStatus, (String) outcome, 2227967);
                        break;
                    }
                    case 1: {
                        // Delay is 2000 ms for attempts 0 or 1, 5000 for 2, 10000 for 3 and 15000
                        // after that, so a third response schedules nowMs + 10000. The phase
                        // becomes UNCONFIRMED once nowMs reaches pendingDeadlineMs, otherwise
                        // CLAIMED.
                        long pendingDeadlineMs = dispatchedJournal.pendingDeadlineMs;
                        // Retry later, backing off further with each transport attempt.
                        nativeCallRecordCopy = NativeCallActionJournal.copy(dispatchedJournal, nowMs >= pendingDeadlineMs ? CallPhase.UNCONFIRMED : CallPhase.CLAIMED, attempts,
                                nowMs + (attempts != 0 && attempts != 1
                                        ? attempts != 2 ? attempts != 3 ? 15000L : 10000L : 5000L : 2000L), nativeHttpResponse.status, null,
                                3276543);
                        break;
                    }
                    case 2:
                        // Closes reconciliation with outcome REJECTED_NO_AUTHORITY, a phase that
                        // the early return above keeps fixed from then on.
                        nativeCallRecordCopy = NativeCallActionJournal.copy(dispatchedJournal, CallPhase.RECONCILIATION_EXHAUSTED, attempts, Long.MAX_VALUE, nativeHttpResponse.status, "REJECTED_NO_AUTHORITY", 2227967);
                        break;
                    default:
                        throw new kotlin.NoWhenBranchMatchedException();
                }
                // commit writes synchronously and reports success; the updated journal is returned
                // only if it was stored, otherwise null, the same result as a missing journal.
                return preferences2.edit().putString(NativeCallActionKt.journalKey(actionRequestId2), NativeCallActionKt.toJson(nativeCallRecordCopy).toString()).commit() ? nativeCallRecordCopy : null;
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception propagates as is; the
        // RuntimeException return type only lets a caller write throw.
        throw (T) thrown;
    }
}

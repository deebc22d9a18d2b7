/*
 * Records answer and decline actions on a native incoming call as versioned JSON journal entries
 * in SharedPreferences, and keeps that store bounded. handleAction normalizes the request, checks
 * the owner identity and runs a CallActionTracer against the "fenrerix_native_call_state_v1"
 * preferences under IncomingCallNotifier.stateLock. On a new or repeated claim it starts dispatch
 * and schedules the background job. claim persists the call state, the journal entry and an
 * optional replay marker in one commit. selectJournal and applyDispatchResponse take the same lock
 * on the same file, and toJson and parseRecord share one JSON layout.
 */
package app.fenrerix.nativecall;

import app.camera.ValueMapper;
import app.tokenstore.SecureTokenStore;
import app.fenrerix.app.FenrerixNativeCallActionJobService;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class NativeCallActionKt {
    /**
     * Kotlin Regex.matches needs the whole string to match, so only ids of exactly 43 characters
     * from this alphabet pass.
     */
    public static final kotlin.text.Regex tokenPattern = new kotlin.text.Regex("[A-Za-z0-9_-]{43}");
    // The name CallActionProcessor and CallActionTracer touch the class by (h3).
    public static final kotlin.text.Regex e2eReplayBlockedRegex = tokenPattern;
    /**
     * Exactly 64 lowercase hex characters; a digest in uppercase is rejected.
     */
    public static final kotlin.text.Regex digestPattern = new kotlin.text.Regex("[a-f0-9]{64}");

    /**
     * Scans every stored entry once and queues removals on one editor, so nothing is written
     * unless at least one key is dropped. Replay markers under "action_jti_v1_" go once their
     * expiresAtMs is at or before now; journal entries under "action_journal_v2_" follow the rule
     * below; other keys are left alone.
     */
    public static void pruneExpired(SharedPreferences preferences, long now) {
        SharedPreferences.Editor editor = preferences.edit();
        boolean changed = false;
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String key = entry.getKey();
            kotlin.jvm.internal.Intrinsics.checkNotNull(key);
            if (kotlin.text.StringsKt.startsWith(key, "action_jti_v1_", false)) {
                Object valueObj = entry.getValue();
                Object failureObj;
                try {
                    // A missing, non-string or malformed value, or one without expiresAtMs, falls
                    // back to 0, so for any positive now the marker counts as expired and is
                    // removed.
                    failureObj = new JSONObject(valueObj instanceof String ? (String) valueObj : "").optLong("expiresAtMs", 0L);
                } catch (Throwable t) {
                    failureObj = kotlin.ResultKt.createFailure(t);
                }
                if (failureObj instanceof kotlin.Result.Failure) failureObj = 0L;
                long expiresAt = ((Number) failureObj).longValue();

                if (expiresAt <= now) {
                    editor.remove(key);
                    changed = true;
                }
            } else if (kotlin.text.StringsKt.startsWith(key, "action_journal_v2_", false)) {
                Object valueObj = entry.getValue();
                NativeCallActionJournal journal = parseRecord(valueObj instanceof String ? (String) valueObj : null);
                // Example: a completed DISPATCHED entry claimed at 1,000,000 is kept until now
                // reaches 87,700,000 (1,000,000 + 86,700,000). saturatingAdd stops a huge
                // claimedAtMs from wrapping to a negative time.
                boolean remove = true;
                // Unreadable entries are dropped; readable ones only once finished, completed and past retention.
                if (journal != null && (!kotlin.collections.ArraysKt.toSet(new CallPhase[]{CallPhase.DISPATCHED, CallPhase.TERMINALLY_RETIRED, CallPhase.RECONCILIATION_EXHAUSTED}).contains(journal.phase)
                        || !journal.dispatchCompleted || saturatingAdd(journal.claimedAtMs, 86700000L) > now)) {
                    remove = false;
                }
                if (remove) {
                    editor.remove(key);
                    changed = true;
                }
            }
        }
        if (changed) {
            // commit writes synchronously and its result is not checked; entries that stay behind
            // are scanned again on a later call.
            editor.commit();
        }

    }

    /**
     * MessageDigest.isEqual does not stop at the first differing byte, so the time taken does not
     * reveal how long a matching prefix is.
     */
    public static boolean constantTimeEquals(String left, String right) {
        byte[] leftBytes = left.getBytes(StandardCharsets.US_ASCII);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(leftBytes, "getBytes(...)");
        byte[] rightBytes = right.getBytes(StandardCharsets.US_ASCII);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rightBytes, "getBytes(...)");
        return MessageDigest.isEqual(leftBytes, rightBytes);
    }

    /**
     * Returns null rather than throwing when the record is absent, is not JSON, is not version 2,
     * misses a required key, has a key of the wrong type or fails validation; the catch below
     * turns every exception into null.
     */
    public static NativeCallActionJournal parseRecord(String value) {
        Object resultObj;
        try {
            JSONObject json = new JSONObject(value != null ? value : "");
            if (json.getInt("version") != 2) return null;

            String actionRequestId = json.getString("actionRequestId");
            String action = json.getString("action");
            String phaseName = json.getString("phase");
            kotlin.enums.EnumEntries phases = CallPhase.entries;
            Object phaseObj = null;
            Iterator phaseIterator = phases.iterator();
            while (true) {
                if (!phaseIterator.hasNext()) break;
                Object candidate = phaseIterator.next();
                // Phases are found by wire name, the same string toJson writes. An unknown name
                // returns null.
                if (((CallPhase) candidate).wireName.equals(phaseName)) { phaseObj = candidate; break; }
            }
            CallPhase currentPhase = (CallPhase) phaseObj;
            if (currentPhase == null) return null;

            CallState preActionStatus = IncomingCallNotifier.findStatusByName(json.getString("preActionStatus"));
            if (preActionStatus == null) return null;

            String ownerBinding = json.getString("ownerBinding");
            String jtiHash = json.optString("jtiHash");

            kotlin.jvm.internal.Intrinsics.checkNotNull(actionRequestId);
            // actionRequestId must have the 43-character token form and action must be "answer" or
            // "decline".
            if (!tokenPattern.matches(actionRequestId) || !kotlin.collections.ArraysKt.toSet(new String[]{"answer", "decline"}).contains(action)) return null;
            // ownerBinding needs the same token form. jtiHash may be empty, since optString gives
            // "" for an absent key; otherwise it must be a 64-character lowercase hex digest.
            if (!Pattern.compile("[A-Za-z0-9_-]{43}").matcher(ownerBinding).matches() || (jtiHash.length() > 0 && !digestPattern.matches(jtiHash))) return null;

            // From here on, getInt, getString, getBoolean and getLong throw on a missing or
            // mistyped key, which ends in null. capability and serverOutcome default to "" and
            // dispatchCompleted defaults to false.
            int attemptOrdinal = json.getInt("attemptOrdinal");
            String callEventId = json.getString("callEventId");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(callEventId, "getString(...)");
            String callId = json.getString("callId");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(callId, "getString(...)");
            String callType = json.getString("callType");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(callType, "getString(...)");
            boolean groupCall = json.getBoolean("groupCall");

            kotlin.jvm.internal.Intrinsics.checkNotNull(action);
            String origin = json.getString("origin");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(origin, "getString(...)");
            String capability = json.optString("capability");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(capability, "optString(...)");
            long claimedAtMs = json.getLong("claimedAtMs");
            long pendingDeadlineMs = json.getLong("pendingDeadlineMs");
            long recoveryDeadlineMs = json.getLong("recoveryDeadlineMs");
            long authorityExpiresAtMs = json.getLong("authorityExpiresAtMs");
            int transportAttempts = json.getInt("transportAttempts");
            long nextAttemptAtMs = json.getLong("nextAttemptAtMs");

            // isNull is true both for a stored JSON null and for an absent key, so either gives a
            // null status. toJson writes JSONObject.NULL for a null status, so it reads back the
            // same way.
            Integer lastHttpStatus = json.isNull("lastHttpStatus") ? null : Integer.valueOf(json.getInt("lastHttpStatus"));
            String serverOutcome = json.optString("serverOutcome");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(serverOutcome, "optString(...)");
            boolean dispatchCompleted = json.optBoolean("dispatchCompleted", false);

            return new NativeCallActionJournal(actionRequestId, attemptOrdinal, callEventId, callId, callType, groupCall, action, origin, currentPhase, preActionStatus, ownerBinding, capability, jtiHash, claimedAtMs, pendingDeadlineMs, recoveryDeadlineMs, authorityExpiresAtMs, transportAttempts, nextAttemptAtMs, lastHttpStatus, serverOutcome, dispatchCompleted);
        } catch (Throwable t) { resultObj = kotlin.ResultKt.createFailure(t); }
        // resultObj is only set in the catch, so reaching this line always yields null.
        return resultObj instanceof kotlin.Result.Failure ? null : (NativeCallActionJournal) resultObj;
    }

    /** Adds two values, saturating at {@link Long#MAX_VALUE} on overflow. */
    public static long saturatingAdd(long left, long right) {
        Object resultObj;
        // Math.addExact throws ArithmeticException on overflow, and that failure becomes
        // Long.MAX_VALUE. Example: saturatingAdd(Long.MAX_VALUE - 10, 86700000) gives
        // Long.MAX_VALUE instead of a negative time.
        try { resultObj = (Object) Math.addExact(left, right); } catch (Throwable t) { resultObj = kotlin.ResultKt.createFailure(t); }
        Long longRes = Long.MAX_VALUE;
        return ((Number)(resultObj instanceof kotlin.Result.Failure ? longRes : resultObj)).longValue();
    }

    /**
     * Decides whether an answer or decline may go ahead for the call in currentRecord. For a live
     * call (not expired, status RECEIVED or RINGING) it first reuses a related journal, then a
     * record stored under the derived request id, and only then writes a new CLAIMED entry. For
     * any other call it decides without writing anything.
     */
    public static ClaimResult claim(SharedPreferences preferences, NativeCallRecord currentRecord, String action, NativeCallActionOwnerIdentity identity, String origin, String capability, String jtiHash, long authorityExpiresAtMs, long now, boolean bootstrapEmptyCallState) {
        try {
            String callId = currentRecord.callId;
            String callEventId = currentRecord.callEventId;

            if (currentRecord.expiresAt > now && kotlin.collections.ArraysKt.toSet(new CallState[]{CallState.RECEIVED, CallState.RINGING}).contains(currentRecord.status)) {
                Iterable journalList = loadJournal(preferences);
                ArrayList allRelated = new ArrayList();
                for (Object obj : journalList) {
                    NativeCallActionJournal journal = (NativeCallActionJournal) obj;
                    // Relatedness comes from NativeCallHelper.matchesCallIdentity on the event id
                    // and call id of the journal and the call.
                    if (NativeCallHelper.matchesCallIdentity(journal.callEventId, journal.callId, callEventId, callId)) allRelated.add(obj);
                }

                // Pick the related journal entry with the highest attempt ordinal.
                Object latestRecordObj = null;
                Iterator iterator = allRelated.iterator();
                if (iterator.hasNext()) {
                    latestRecordObj = iterator.next();
                    if (iterator.hasNext()) {
                        int maxAttempt = ((NativeCallActionJournal) latestRecordObj).attemptOrdinal;
                        do {
                            Object nextObj = iterator.next();
                            int nextAttempt = ((NativeCallActionJournal) nextObj).attemptOrdinal;
                            // The strict comparison keeps the first of several entries tied on
                            // ordinal, in the order loadJournal returned them.
                            if (maxAttempt < nextAttempt) { maxAttempt = nextAttempt; latestRecordObj = nextObj; }
                        } while (iterator.hasNext());
                    }
                }

                NativeCallActionJournal existingActiveJournal = (NativeCallActionJournal) latestRecordObj;
                if (existingActiveJournal != null) {
                    // A related journal decides the result. The same action is a repeat and
                    // returns that journal; a different action is refused as "wrong_action", so
                    // the second of an answer and a decline on one call fails.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(existingActiveJournal.action, action)) return new ClaimResult(ClaimOutcome.IDEMPOTENT, existingActiveJournal, null, 4);
                    return new ClaimResult(ClaimOutcome.REJECTED, existingActiveJournal, "wrong_action");
                }

                Base64.Encoder encoder = CallActionTokens.BASE64_ENCODER;
                // The request id is built from the call event id, the call id, the action and an
                // owner digest of the user, installation device and security device ids. It serves
                // below as both the journal key and the new entry's id.
                String expectedChallenge = CallActionTokens.buildActionToken(callEventId, callId, action, CallActionTokens.buildOwnerDigest(identity.userId, identity.installationDeviceId, identity.securityDeviceId));

                // A record already stored under that id is returned as a repeat or refused, in the
                // same way as a related journal, before anything is written.
                NativeCallActionJournal existingRecord = parseRecord(preferences.getString(journalKey(expectedChallenge), null));
                if (existingRecord != null) {
                    ClaimOutcome hintClaimResult = kotlin.jvm.internal.Intrinsics.areEqual(existingRecord.action, action) ? ClaimOutcome.IDEMPOTENT : ClaimOutcome.REJECTED;
                    String hintClaimReason = kotlin.jvm.internal.Intrinsics.areEqual(existingRecord.action, action) ? "" : "wrong_action";
                    return new ClaimResult(hintClaimResult, existingRecord, hintClaimReason);
                }

                // Example: with now = 1,000,000 and authorityExpiresAtMs = 1,010,000, the pending
                // deadline is 1,015,000 and the recovery deadline is min(1,060,000, 1,040,000) =
                // 1,040,000.
                long pendingDeadlineMs = saturatingAdd(now, 15000L);
                long recoveryDeadlineMs = Math.min(saturatingAdd(now, 60000L), saturatingAdd(authorityExpiresAtMs, 30000L));

                // The new entry starts at attempt 0 in CLAIMED, with no transport attempts, a next
                // attempt due now, no HTTP status, an empty server outcome and dispatch not
                // completed. preActionStatus keeps the RECEIVED or RINGING status the call had.
                NativeCallActionJournal claimedJournal = new NativeCallActionJournal(expectedChallenge, 0, callEventId, callId, currentRecord.callType, currentRecord.groupCall, action, origin, CallPhase.CLAIMED, currentRecord.status, identity.ownerDigestToken(), capability, jtiHash, now, pendingDeadlineMs, recoveryDeadlineMs, authorityExpiresAtMs, 0, now, null, "", false);
                // The call record is copied with now and the text
                // "answer_claimed_pending_authority" or "decline_claimed_pending_authority".
                NativeCallRecord updatedCallRecord = NativeCallRecord.copy(currentRecord, null, null, null, 0L, now, null, null, null, action.concat("_claimed_pending_authority"), 97279);

                SharedPreferences.Editor editor = preferences.edit();
                kotlin.jvm.internal.Intrinsics.checkNotNull(editor);
                // Call state, journal and replay marker go through one editor and one commit, so
                // SharedPreferences applies them together or not at all.
                IncomingCallNotifier.writeCallState(preferences, editor, updatedCallRecord, true);
                editor.putString(journalKey(expectedChallenge), toJson(claimedJournal).toString());

                if (jtiHash.length() > 0) {
                    // The replay marker maps the token digest to this request id. It is kept until
                    // authority expiry plus 86,700,000 ms, after which pruneExpired drops it.
                    editor.putString("action_jti_v1_" + jtiHash, new JSONObject().put("actionRequestId", expectedChallenge).put("expiresAtMs", saturatingAdd(authorityExpiresAtMs, 86700000L)).toString());
                }

                // commit returns false when the write fails; the claim is then refused and no
                // journal is returned.
                if (!editor.commit()) return new ClaimResult(ClaimOutcome.REJECTED, null, "durable_claim_failed", 2);
                return new ClaimResult(ClaimOutcome.ACQUIRED, claimedJournal, bootstrapEmptyCallState ? "trusted_empty_state_bootstrap" : "claimed");
            }

            // Here the call has expired or is no longer RECEIVED or RINGING. Asking again for the
            // action already recorded (ANSWERED with "answer", DECLINED with "decline") counts as
            // a repeat, and anything else is refused. For example, an expired RINGING call asked
            // to answer gives REJECTED with "expired".
            ClaimOutcome outcome = ((currentRecord.status == CallState.ANSWERED && kotlin.jvm.internal.Intrinsics.areEqual(action, "answer")) || (currentRecord.status == CallState.DECLINED && kotlin.jvm.internal.Intrinsics.areEqual(action, "decline"))) ? ClaimOutcome.IDEMPOTENT : ClaimOutcome.REJECTED;
            return new ClaimResult(outcome, null, currentRecord.expiresAt <= now ? "expired" : "stale_call", 2);
        } catch (Throwable undeclared) {
            // Rethrows the original throwable unchanged, checked exceptions included.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * now is read once, at entry, and is the time used for the whole claim.
     */
    public static ClaimOutcome handleAction(Context context, String callEventId, String desiredAction) {
        long now = System.currentTimeMillis();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callEventId, "identifier");
        String normalizedAction = kotlin.text.StringsKt.trim(desiredAction).toString();
        Locale locale = Locale.ROOT;
        String action = l5.g_2.j(locale, "ROOT", normalizedAction, locale, "toLowerCase(...)");
        // Only "answer" and "decline" pass after trimming and the case step; anything else is
        // refused before credentials or tokens are read.
        if (!kotlin.collections.ArraysKt.toSet(new String[]{"answer", "decline"}).contains(action)) return ClaimOutcome.REJECTED;

        NativeCallActionOwnerIdentity identity = NativeCallHelper.readUserCredentials(context);
        // The logged-in flag and the access token below are only logged; neither changes the
        // decision.
        boolean currentUserLoginState = context.getApplicationContext().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getBoolean("flutter.is_logged_in", false);

        Object tokenResultObj;
        try {
            SecureTokenStore secureTokenStore = SecureTokenStore.INSTANCE;
            Context applicationContext = context.getApplicationContext();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            tokenResultObj = secureTokenStore.getAccessToken(applicationContext);
        } catch (Throwable t) { tokenResultObj = kotlin.ResultKt.createFailure(t); }
        // A token read that fails is treated like a missing token and becomes an empty string.
        String token = (String)(tokenResultObj instanceof kotlin.Result.Failure ? null : tokenResultObj);
        if (token == null) token = "";

        boolean hasToken = !kotlin.text.StringsKt.isBlank(token);
        NativeCallHelper.logEvent(new kotlin.Pair("stage", "ACTION_ENTRY"), new kotlin.Pair("action", action), new kotlin.Pair("identity_complete", identity.isComplete()), new kotlin.Pair("identity_authenticated", identity.authenticated), new kotlin.Pair("logged_in_flag", currentUserLoginState), new kotlin.Pair("access_token_present", hasToken));

        ClaimOutcome claimOutcome;
        // An incomplete identity is refused and logged without opening the call-state preferences.
        if (!identity.isComplete()) {
            NativeCallHelper.logEvent(new kotlin.Pair("stage", "CLAIM_DECISION"), new kotlin.Pair("action", action), new kotlin.Pair("claim_decision", ClaimOutcome.REJECTED), new kotlin.Pair("claim_reason", "identity_incomplete"));
            claimOutcome = ClaimOutcome.REJECTED;
        } else {
            Context safeContext = context.getApplicationContext();
            kotlin.jvm.internal.Intrinsics.checkNotNull(safeContext);
            CallActionTracer claimer = new CallActionTracer(now, callEventId, action, identity);
            ClaimResult result;

            // The claim runs under IncomingCallNotifier.stateLock on the preferences file that
            // selectJournal and applyDispatchResponse also use under that lock, so it cannot
            // interleave with their reads and writes.
            synchronized (IncomingCallNotifier.stateLock) {
                SharedPreferences appStateSharedPreferences = safeContext.getApplicationContext().getSharedPreferences("fenrerix_native_call_state_v1", Context.MODE_PRIVATE);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(appStateSharedPreferences, "preferences(...)");
                result = (ClaimResult) claimer.invoke(appStateSharedPreferences);
            }

            NativeCallHelper.logEvent(new kotlin.Pair("stage", "CLAIM_DECISION"), new kotlin.Pair("action", action), new kotlin.Pair("claim_decision", result.outcome), new kotlin.Pair("claim_reason", result.reason));
            // A new claim and a repeat both start dispatch and schedule the job, so a repeated
            // action also triggers delivery again.
            if (result.outcome == ClaimOutcome.ACQUIRED || result.outcome == ClaimOutcome.IDEMPOTENT) {
                CallActionDispatcher.dispatchPendingActions(safeContext);
                int nativeCallActionJobId = FenrerixNativeCallActionJobService.jobId;
                NativeCallHelper.scheduleNativeCallActionJob(safeContext);
            }
            claimOutcome = result.outcome;
        }
        return claimOutcome;
    }

    /**
     * Passes every stored preference through two ValueMapper steps, a filter and then a mapping
     * that drops nulls. claim reads the result as NativeCallActionJournal records.
     */
    public static List loadJournal(SharedPreferences prefs) {
        Set mEntries = prefs.getAll().entrySet();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mEntries, "<this>");
        kotlin.sequences.Sequence entriesSequence = kotlin.collections.CollectionsKt.asSequence((Iterable) mEntries);
        kotlin.sequences.Sequence filtered = kotlin.sequences.SequencesKt.filter(entriesSequence, new ValueMapper(7));
        return kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.mapNotNull(filtered, new ValueMapper(8)));
    }

    /**
     * Writes version 2 and the same keys parseRecord reads, with phase and preActionStatus as wire
     * names. A record that passes parseRecord's checks therefore reads back with the same field
     * values.
     */
    public static JSONObject toJson(NativeCallActionJournal journal) {
        try {
            JSONObject json = new JSONObject().put("version", 2).put("actionRequestId", journal.actionRequestId)
                    .put("attemptOrdinal", journal.attemptOrdinal).put("callEventId", journal.callEventId).put("callId", journal.callId)
                    .put("callType", journal.callType).put("groupCall", journal.groupCall).put("action", journal.action)
                    .put("origin", journal.origin).put("phase", journal.phase.wireName)
                    .put("preActionStatus", journal.preActionStatus.wireName).put("ownerBinding", journal.ownerBinding)
                    .put("capability", journal.capability).put("jtiHash", journal.jtiHash).put("claimedAtMs", journal.claimedAtMs)
                    .put("pendingDeadlineMs", journal.pendingDeadlineMs).put("recoveryDeadlineMs", journal.recoveryDeadlineMs)
                    .put("authorityExpiresAtMs", journal.authorityExpiresAtMs).put("transportAttempts", journal.transportAttempts)
                    .put("nextAttemptAtMs", journal.nextAttemptAtMs);
            Object lastHttpStatus = journal.lastHttpStatus;
            JSONObject result = json.put("lastHttpStatus", lastHttpStatus == null ? JSONObject.NULL : lastHttpStatus)
                    .put("serverOutcome", journal.serverOutcome).put("dispatchCompleted", journal.dispatchCompleted);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(result, "put(...)");
            return result;
        } catch (Throwable undeclared) {
            // JSONObject.put declares the checked JSONException, which is rethrown as it is.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Uses the "action_journal_v2_" prefix that pruneExpired scans for, so every journal that
     * claim writes can be pruned.
     */
    public static String journalKey(String actionRequestId) {
        return l5.g_2.f("action_journal_v2_", actionRequestId);
    }

    public static NativeCallActionJournal selectJournal(long now, Context context) {
        // PendingActionFinder makes the selection. This method only supplies now, runs it under
        // stateLock on the call-state preferences and casts its result to a journal.
        PendingActionFinder selector = new PendingActionFinder(now, 0);
        Object journalObj;
        synchronized (IncomingCallNotifier.stateLock) {
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("fenrerix_native_call_state_v1", Context.MODE_PRIVATE);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sharedPreferences, "preferences(...)");
            journalObj = selector.invoke(sharedPreferences);
        }
        return (NativeCallActionJournal) journalObj;
    }

    public static NativeCallActionJournal applyDispatchResponse(Context context, String actionRequestId, NativeHttpResponse response, long now) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(response, "response");
        // CallActionProcessor finds and updates the entry for actionRequestId. Holding stateLock
        // keeps that from interleaving with claims or selection.
        CallActionProcessor update = new CallActionProcessor(actionRequestId, response, now, 1);
        Object journalObj;
        synchronized (IncomingCallNotifier.stateLock) {
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("fenrerix_native_call_state_v1", Context.MODE_PRIVATE);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sharedPreferences, "preferences(...)");
            journalObj = update.invoke(sharedPreferences);
        }
        return (NativeCallActionJournal) journalObj;
    }

    // The same functions under the names some callers use.
    public static String keyFor(String actionRequestId) { return journalKey(actionRequestId); }
    public static NativeCallActionJournal decode(String value) { return parseRecord(value); }
    public static JSONObject encode(NativeCallActionJournal journal) { return toJson(journal); }
    /**
     * loadRecord and reconcileDue both run the same selection as selectJournal.
     */
    public static NativeCallActionJournal loadRecord(long now, Context context) { return selectJournal(now, context); }
    public static NativeCallActionJournal reconcileDue(long now, Context context) { return selectJournal(now, context); }
    public static NativeCallActionJournal applyResponse(Context context, String actionRequestId, NativeHttpResponse response, long now) { return applyDispatchResponse(context, actionRequestId, response, now); }

    /** Rethrows any throwable, including checked ones, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check runs and the throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}

/*
 * Looks up the stored state for one call and, if one exists, claims an action on it through the
 * normal native path. Each invoke prunes expired entries, logs a single trace line, and returns
 * either a MISSING result or what claim returns.
 */
package app.fenrerix.nativecall;

import app.camera.ValueMapper;

import android.content.SharedPreferences;
import android.util.Log;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CallActionTracer implements Function1 {
    public final long nowMs;

    public final String callId;

    public final String action;

    public final NativeCallActionOwnerIdentity context;

    public CallActionTracer(long nowMs, String callId, String action, NativeCallActionOwnerIdentity context) {
        this.nowMs = nowMs;
        this.callId = callId;
        this.action = action;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj) {
        SharedPreferences preferences = (SharedPreferences) obj;
        Intrinsics.checkNotNullParameter(preferences, "preferences");
        kotlin.text.Regex replayBlockedRegex = NativeCallActionKt.e2eReplayBlockedRegex;
        long now = this.nowMs;
        NativeCallActionKt.pruneExpired(preferences, now);
        String callId = this.callId;
        // The same callId serves as both event id and call id in this lookup.
        NativeCallRecord record = IncomingCallNotifier.findCallState(preferences, callId, callId);
        String str = this.action;
        Pair[] fields = {
                new Pair("stage", "STATE_RECORD"),
                new Pair("action", str),
                new Pair("state_record_found", Boolean.valueOf(record != null))
        };
        try {
            // Logging failures are caught and discarded, so tracing cannot stop the claim.
            Log.i("SampleCallActionTrace", kotlin.collections.ArraysKt.joinToString(fields, " ", "", "", -1, "...", new ValueMapper(9)));
        } catch (Throwable e) {
            kotlin.ResultKt.createFailure(e);
        }
        // A normal claim passes empty capability and replay key, the record's own expiry, and
        // false where the fallback path passes whether the record is new.
        return record == null ? new ClaimResult(ClaimOutcome.MISSING, null, "unknown_call", 2) : NativeCallActionKt.claim(preferences, record, str, this.context, "normal_native", "", "", record.expiresAt, now, false);
    }
}

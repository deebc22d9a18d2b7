/*
 * Immutable record of one native call action as it moves through dispatch. It holds the call and
 * action it belongs to, its phase, the status before the action, authority data, millisecond
 * deadlines, transport retry counters, the last HTTP status, the server outcome and whether
 * dispatch completed. copy builds the next state from a source record, taking a few new values
 * chosen by a bit mask and keeping everything else. equals and hashCode cover all twenty-two
 * fields, so two journals match only when every field matches.
 */
package app.fenrerix.nativecall;

import app.camera.StringHelpers;

public final class NativeCallActionJournal {
    /**
     * Not null-checked by the constructor, but hashCode calls hashCode on it, as it does on phase
     * and preActionStatus. All three must be non-null for hashing to work.
     */
    public final String actionRequestId;
    public final int attemptOrdinal;
    public final String callEventId;
    public final String callId;
    public final String callType;
    public final boolean groupCall;
    public final String action;
    public final String origin;
    /**
     * ResultCallback reads this after a response to choose the next step: dispatch, a bounded
     * retry, the exhausted-reconciliation handler, or a fresh pending dispatch.
     */
    public final CallPhase phase;
    public final CallState preActionStatus;
    public final String ownerBinding;
    public final String capability;
    public final String jtiHash;
    public final long claimedAtMs;
    public final long pendingDeadlineMs;
    public final long recoveryDeadlineMs;
    public final long authorityExpiresAtMs;
    public final int transportAttempts;
    /**
     * An absolute time in milliseconds. ResultCallback subtracts System.currentTimeMillis() from
     * it to get the retry delay.
     */
    public final long nextAttemptAtMs;
    /**
     * Nullable. A null status contributes 0 to hashCode.
     */
    public final Integer lastHttpStatus;
    public final String serverOutcome;
    public final boolean dispatchCompleted;

    /**
     * The constructor null-checks only callEventId, callId, callType, action and jtiHash.
     */
    public NativeCallActionJournal(String actionRequestId, int attemptOrdinal, String callEventId, String callId, String callType, boolean groupCall, String action, String origin, CallPhase phase, CallState preActionStatus, String ownerBinding, String capability, String jtiHash, long claimedAtMs, long pendingDeadlineMs, long recoveryDeadlineMs, long authorityExpiresAtMs, int transportAttempts, long nextAttemptAtMs, Integer lastHttpStatus, String serverOutcome, boolean dispatchCompleted) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callEventId, "callEventId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callId, "callId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callType, "callType");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(jtiHash, "jtiHash");
        this.actionRequestId = actionRequestId;
        this.attemptOrdinal = attemptOrdinal;
        this.callEventId = callEventId;
        this.callId = callId;
        this.callType = callType;
        this.groupCall = groupCall;
        this.action = action;
        this.origin = origin;
        this.phase = phase;
        this.preActionStatus = preActionStatus;
        this.ownerBinding = ownerBinding;
        this.capability = capability;
        this.jtiHash = jtiHash;
        this.claimedAtMs = claimedAtMs;
        this.pendingDeadlineMs = pendingDeadlineMs;
        this.recoveryDeadlineMs = recoveryDeadlineMs;
        this.authorityExpiresAtMs = authorityExpiresAtMs;
        this.transportAttempts = transportAttempts;
        this.nextAttemptAtMs = nextAttemptAtMs;
        this.lastHttpStatus = lastHttpStatus;
        this.serverOutcome = serverOutcome;
        this.dispatchCompleted = dispatchCompleted;
    }

    // A set bit in mask keeps the source's value in place of the matching argument;
    // without its bit, dispatchCompleted becomes true.
    public static NativeCallActionJournal copy(NativeCallActionJournal nativeCallActionJournal, CallPhase callPhase, int transportAttempts, long nextAttemptAtMs, Integer lastHttpStatus, String serverOutcome, int mask) {
        // Fields without a mask bit are always carried over unchanged from the source record.
        String actionRequestId = nativeCallActionJournal.actionRequestId;
        int attemptOrdinal = nativeCallActionJournal.attemptOrdinal;
        String callEventId = nativeCallActionJournal.callEventId;
        String callId = nativeCallActionJournal.callId;
        String callType = nativeCallActionJournal.callType;
        boolean groupCall = nativeCallActionJournal.groupCall;
        String action = nativeCallActionJournal.action;
        String origin = nativeCallActionJournal.origin;
        // Each of the six replaceable fields has its own mask bit: 256 for phase, 131072 for
        // transportAttempts, 262144 for nextAttemptAtMs, 524288 for lastHttpStatus, 1048576 for
        // serverOutcome and 2097152 for dispatchCompleted.
        CallPhase newPhase = (mask & 256) != 0 ? nativeCallActionJournal.phase : callPhase;
        CallState preActionStatus = nativeCallActionJournal.preActionStatus;
        String ownerBinding = nativeCallActionJournal.ownerBinding;
        String capability = nativeCallActionJournal.capability;
        String jtiHash = nativeCallActionJournal.jtiHash;
        long claimedAtMs = nativeCallActionJournal.claimedAtMs;
        long pendingDeadlineMs = nativeCallActionJournal.pendingDeadlineMs;
        long recoveryDeadlineMs = nativeCallActionJournal.recoveryDeadlineMs;
        long authorityExpiresAtMs = nativeCallActionJournal.authorityExpiresAtMs;
        int newTransportAttempts = (mask & 131072) != 0 ? nativeCallActionJournal.transportAttempts : transportAttempts;
        long newNextAttemptAtMs = (mask & 262144) != 0 ? nativeCallActionJournal.nextAttemptAtMs : nextAttemptAtMs;
        Integer newLastHttpStatus = (mask & 524288) != 0 ? nativeCallActionJournal.lastHttpStatus : lastHttpStatus;
        String newServerOutcome = (mask & 1048576) != 0 ? nativeCallActionJournal.serverOutcome : serverOutcome;
        // Example: mask 1966336, which sets bits 256, 131072, 262144, 524288 and 1048576, keeps
        // every replaceable value and only forces dispatchCompleted to true. Adding bit 2097152
        // keeps that field too, so the result equals the source.
        boolean dispatchCompleted = (mask & 2097152) != 0 ? nativeCallActionJournal.dispatchCompleted : true;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callEventId, "callEventId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callId, "callId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callType, "callType");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(jtiHash, "jtiHash");
        // serverOutcome must be non-null in the result, unlike in the constructor. Leaving its bit
        // clear with a null argument throws here.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newServerOutcome, "serverOutcome");
        return new NativeCallActionJournal(actionRequestId, attemptOrdinal, callEventId, callId, callType, groupCall, action, origin, newPhase, preActionStatus, ownerBinding, capability, jtiHash, claimedAtMs, pendingDeadlineMs, recoveryDeadlineMs, authorityExpiresAtMs, newTransportAttempts, newNextAttemptAtMs, newLastHttpStatus, newServerOutcome, dispatchCompleted);
    }

    public final boolean equals(Object obj) {
        NativeCallActionJournal other;
        if (this == obj) {
            return true;
        }
        // Fields are compared in declaration order: enums by identity, primitives with !=, and
        // strings and the Integer through the null-tolerant areEqual.
        if (!(obj instanceof NativeCallActionJournal) || !kotlin.jvm.internal.Intrinsics.areEqual(this.actionRequestId, (other = (NativeCallActionJournal) obj).actionRequestId) || this.attemptOrdinal != other.attemptOrdinal || !kotlin.jvm.internal.Intrinsics.areEqual(this.callEventId, other.callEventId) || !kotlin.jvm.internal.Intrinsics.areEqual(this.callId, other.callId) || !kotlin.jvm.internal.Intrinsics.areEqual(this.callType, other.callType) || this.groupCall != other.groupCall || !kotlin.jvm.internal.Intrinsics.areEqual(this.action, other.action) || !kotlin.jvm.internal.Intrinsics.areEqual(this.origin, other.origin) || this.phase != other.phase || this.preActionStatus != other.preActionStatus || !kotlin.jvm.internal.Intrinsics.areEqual(this.ownerBinding, other.ownerBinding) || !kotlin.jvm.internal.Intrinsics.areEqual(this.capability, other.capability) || !kotlin.jvm.internal.Intrinsics.areEqual(this.jtiHash, other.jtiHash) || this.claimedAtMs != other.claimedAtMs || this.pendingDeadlineMs != other.pendingDeadlineMs || this.recoveryDeadlineMs != other.recoveryDeadlineMs || this.authorityExpiresAtMs != other.authorityExpiresAtMs || this.transportAttempts != other.transportAttempts || this.nextAttemptAtMs != other.nextAttemptAtMs || !kotlin.jvm.internal.Intrinsics.areEqual(this.lastHttpStatus, other.lastHttpStatus) || !kotlin.jvm.internal.Intrinsics.areEqual(this.serverOutcome, other.serverOutcome) || this.dispatchCompleted != other.dispatchCompleted) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The first stage folds actionRequestId, attemptOrdinal, the ids, callType, groupCall,
        // action and origin, then phase and preActionStatus, then ownerBinding, capability and
        // jtiHash. Each step multiplies by 31.
        int m = HashCombiner.mixString(HashCombiner.mixString(HashCombiner.mixString((this.preActionStatus.hashCode() + ((this.phase.hashCode() + HashCombiner.mixString(HashCombiner.mixString(LocaleText.mixBoolean(HashCombiner.mixString(HashCombiner.mixString(HashCombiner.mixString(LocaleText.mixInt(this.attemptOrdinal, this.actionRequestId.hashCode() * 31, 31), 31, this.callEventId), 31, this.callId), 31, this.callType), 31, this.groupCall), 31, this.action), 31, this.origin)) * 31)) * 31, 31, this.ownerBinding), 31, this.capability), 31, this.jtiHash);
        // The second stage continues from that value with the four timestamps, transportAttempts,
        // nextAttemptAtMs, lastHttpStatus (0 when null) and serverOutcome, then adds
        // dispatchCompleted's hash last.
        return Boolean.hashCode(this.dispatchCompleted) + HashCombiner.mixString((StringHelpers.mixLong(this.nextAttemptAtMs, LocaleText.mixInt(this.transportAttempts, StringHelpers.mixLong(this.authorityExpiresAtMs, StringHelpers.mixLong(this.recoveryDeadlineMs, StringHelpers.mixLong(this.pendingDeadlineMs, StringHelpers.mixLong(this.claimedAtMs, m, 31), 31), 31), 31), 31), 31) + (this.lastHttpStatus == null ? 0 : this.lastHttpStatus.hashCode())) * 31, 31, this.serverOutcome);
    }

    public final String toString() {
        // Prints every field in declaration order, including nulls as the text "null".
        StringBuilder sb = new StringBuilder("NativeCallActionJournal(actionRequestId=");
        sb.append(this.actionRequestId);
        sb.append(", attemptOrdinal=");
        sb.append(this.attemptOrdinal);
        sb.append(", callEventId=");
        StringHelpers.appendParts(sb, this.callEventId, ", callId=", this.callId, ", callType=");
        sb.append(this.callType);
        sb.append(", groupCall=");
        sb.append(this.groupCall);
        sb.append(", action=");
        StringHelpers.appendParts(sb, this.action, ", origin=", this.origin, ", phase=");
        sb.append(this.phase);
        sb.append(", preActionStatus=");
        sb.append(this.preActionStatus);
        sb.append(", ownerBinding=");
        StringHelpers.appendParts(sb, this.ownerBinding, ", capability=", this.capability, ", jtiHash=");
        sb.append(this.jtiHash);
        sb.append(", claimedAtMs=");
        sb.append(this.claimedAtMs);
        sb.append(", pendingDeadlineMs=");
        sb.append(this.pendingDeadlineMs);
        sb.append(", recoveryDeadlineMs=");
        sb.append(this.recoveryDeadlineMs);
        sb.append(", authorityExpiresAtMs=");
        sb.append(this.authorityExpiresAtMs);
        sb.append(", transportAttempts=");
        sb.append(this.transportAttempts);
        sb.append(", nextAttemptAtMs=");
        sb.append(this.nextAttemptAtMs);
        sb.append(", lastHttpStatus=");
        sb.append(this.lastHttpStatus);
        sb.append(", serverOutcome=");
        sb.append(this.serverOutcome);
        sb.append(", dispatchCompleted=");
        sb.append(this.dispatchCompleted);
        sb.append(")");
        return sb.toString();
    }
}

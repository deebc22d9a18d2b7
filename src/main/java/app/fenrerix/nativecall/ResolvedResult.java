/*
 * Successful outcome of call resolution: the call id, the call event id and an optional canonical
 * push signature. Equality and hashing use all three fields and treat the signature null-safely.
 */
package app.fenrerix.nativecall;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.camera.StringHelpers;

public final class ResolvedResult implements CallResolution {
    public final String callId;
    public final String callEventId;
    @Nullable public final CanonicalNativeCallPush signature;

    /**
     * callId and callEventId must be non-null; signatureCanonical may be null.
     */
    public ResolvedResult(
        @NonNull String callId,
        @NonNull String callEventId,
        @Nullable CanonicalNativeCallPush signatureCanonical
    ) {
        this.callId = callId;
        this.callEventId = callEventId;
        this.signature = signatureCanonical;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof ResolvedResult)) return false;
        final ResolvedResult value = (ResolvedResult) other;
        if (!callId.equals(value.callId)) return false;
        if (!callEventId.equals(value.callEventId)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(signature, value.signature)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int result = HashCombiner.combine(callId.hashCode() * 31, 31, callEventId);
        // A null signature adds 0. A result with no signature and one whose signature hashes to 0
        // therefore share a hash but stay unequal.
        return result + (signature == null ? 0 : signature.hashCode());
    }

    @Override
    public String toString() {
        return StringHelpers.concatToBuilder("Resolved(callId=", callId, ", callEventId=", callEventId, ", signatureCanonical=").append(signature).append(")").toString();
    }
}

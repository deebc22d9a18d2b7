/*
 * Immutable record of one queued request about a call. It ties a request id and a call id to the
 * user, installation and security device ids, with millisecond timestamps for when it was queued
 * and when it expires. ResponseClassifier checks a server reply against requestId and callId
 * before acknowledging it. All seven fields take part in equals, hashCode and toString.
 */
package app.fenrerix.nativecall;

import androidx.annotation.NonNull;

import app.camera.StringHelpers;

public final class RemovedRecord {
    public final String requestId;
    public final String callId;
    public final String userId;
    public final String installationId;
    public final String securityDeviceId;
    public final long queuedAtMs;
    public final long expiresAtMs;

    /**
     * All five string ids must be non-null, since equals and hashCode call methods on them without
     * null checks.
     */
    public RemovedRecord(
        @NonNull String requestId,
        @NonNull String callId,
        @NonNull String userId,
        @NonNull String installationId,
        @NonNull String securityDeviceId,
        long queuedAtMs,
        long expiresAtMs
    ) {
        this.requestId = requestId;
        this.callId = callId;
        this.userId = userId;
        this.installationId = installationId;
        this.securityDeviceId = securityDeviceId;
        this.queuedAtMs = queuedAtMs;
        this.expiresAtMs = expiresAtMs;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof RemovedRecord)) return false;
        final RemovedRecord value = (RemovedRecord) other;
        return requestId.equals(value.requestId)
            && callId.equals(value.callId)
            && userId.equals(value.userId)
            && installationId.equals(value.installationId)
            && securityDeviceId.equals(value.securityDeviceId)
            && queuedAtMs == value.queuedAtMs
            && expiresAtMs == value.expiresAtMs;
    }

    @Override
    public int hashCode() {
        // The five strings are folded in order with multiplier 31, starting from
        // requestId.hashCode() * 31. queuedAtMs is combined next, and the hash of expiresAtMs is
        // added last.
        final int result = HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(requestId.hashCode() * 31, 31, callId), 31, userId), 31, installationId), 31, securityDeviceId);
        return Long.hashCode(expiresAtMs) + StringHelpers.combineLong(queuedAtMs, result, 31);
    }

    @Override
    public String toString() {
        final StringBuilder builder = StringHelpers.concatToBuilder("FenrerixCallTaskRemovedRecord(requestId=", requestId, ", callId=", callId, ", userId=");
        StringHelpers.appendParts(builder, userId, ", installationId=", installationId, ", securityDeviceId=");
        return builder.append(securityDeviceId).append(", queuedAtMs=").append(queuedAtMs).append(", expiresAtMs=").append(expiresAtMs).append(")")
            .toString();
    }
}

/*
 * Immutable description of an incoming call as received: identifiers, caller details, call type,
 * issue and expiry times, provider, a signature, a delivery binding, a payload digest and the raw
 * source map. The class has no behaviour beyond value semantics. Equality and hashing include
 * sourceData, so two calls with identical fields but different raw maps are unequal.
 */
package app.fenrerix.nativecall;

import app.camera.StringHelpers;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class NativeIncomingCall {
    public final String callEventId;
    public final String callId;
    public final String roomId;
    public final String callerId;
    public final String callerDisplayName;
    public final String callType;
    public final boolean groupCall;
    public final long issuedAt;
    public final long expiresAt;
    public final String provider;
    public final String signature;
    public final String deliveryBinding;
    public final String payloadDigest;
    public final Map<String, Object> sourceData;

    public NativeIncomingCall(
        String callEventId,
        String callId,
        String roomId,
        String callerId,
        String callerDisplayName,
        String callType,
        boolean groupCall,
        long issuedAt,
        long expiresAt,
        String provider,
        String signature,
        String deliveryBinding,
        String payloadDigest,
        Map<String, Object> sourceData
    ) {
        // Only callEventId, callId and payloadDigest are null-checked; every other reference,
        // sourceData included, is kept exactly as passed.
        Intrinsics.checkNotNullParameter(callEventId, "callEventId");
        Intrinsics.checkNotNullParameter(callId, "callId");
        Intrinsics.checkNotNullParameter(payloadDigest, "payloadDigest");
        this.callEventId = callEventId;
        this.callId = callId;
        this.roomId = roomId;
        this.callerId = callerId;
        this.callerDisplayName = callerDisplayName;
        this.callType = callType;
        this.groupCall = groupCall;
        this.issuedAt = issuedAt;
        this.expiresAt = expiresAt;
        this.provider = provider;
        this.signature = signature;
        this.deliveryBinding = deliveryBinding;
        this.payloadDigest = payloadDigest;
        // sourceData is stored by reference. If the caller's map is mutable, later changes to it
        // show through this object and change its hash.
        this.sourceData = sourceData;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NativeIncomingCall)) return false;
        NativeIncomingCall call = (NativeIncomingCall) other;
        // Compares all fourteen fields. sourceData is compared through Intrinsics.areEqual, which
        // defers to the map's own equals method.
        return Intrinsics.areEqual(this.callEventId, call.callEventId) && Intrinsics.areEqual(this.callId, call.callId) && Intrinsics.areEqual(this.roomId, call.roomId) && Intrinsics.areEqual(this.callerId, call.callerId) && Intrinsics.areEqual(this.callerDisplayName, call.callerDisplayName) && Intrinsics.areEqual(this.callType, call.callType) && this.groupCall == call.groupCall && this.issuedAt == call.issuedAt && this.expiresAt == call.expiresAt && Intrinsics.areEqual(this.provider, call.provider) && Intrinsics.areEqual(this.signature, call.signature) && Intrinsics.areEqual(this.deliveryBinding, call.deliveryBinding) && Intrinsics.areEqual(this.payloadDigest, call.payloadDigest) && Intrinsics.areEqual(this.sourceData, call.sourceData);
    }

    @Override
    public final int hashCode() {
        // The seed is callEventId's hash times 31. The strings from callId to callType go through
        // HashCombiner.mixString with 31, and groupCall goes through LocaleText.mixBoolean.
        int hash = LocaleText.mixBoolean(HashCombiner.mixString(HashCombiner.mixString(HashCombiner.mixString(
            HashCombiner.mixString(HashCombiner.mixString(this.callEventId.hashCode() * 31, 31, this.callId), 31,
            this.roomId), 31, this.callerId), 31, this.callerDisplayName), 31, this.callType), 31, this.groupCall);
        // issuedAt and expiresAt are mixed through StringHelpers.mixLong with the running value
        // and 31, before the provider, signature, deliveryBinding and payloadDigest strings.
        int withIssuedAt = StringHelpers.mixLong(this.issuedAt, hash, 31);
        int rest = HashCombiner.mixString(HashCombiner.mixString(HashCombiner.mixString(HashCombiner.mixString(
            StringHelpers.mixLong(this.expiresAt, withIssuedAt, 31), 31, this.provider), 31, this.signature), 31,
            this.deliveryBinding), 31, this.payloadDigest);
        // sourceData's hash is added last and unscaled.
        return this.sourceData.hashCode() + rest;
    }

    @Override
    public final String toString() {
        return "NativeIncomingCall(callEventId=" + this.callEventId + ", callId=" + this.callId + ", roomId=" + this.roomId + ", callerId=" + this.callerId + ", callerDisplayName=" + this.callerDisplayName + ", callType=" + this.callType + ", groupCall=" + this.groupCall + ", issuedAt=" + this.issuedAt + ", expiresAt=" + this.expiresAt + ", provider=" + this.provider + ", signature=" + this.signature + ", deliveryBinding=" + this.deliveryBinding + ", payloadDigest=" + this.payloadDigest + ", sourceData=" + this.sourceData + ")";
    }
}

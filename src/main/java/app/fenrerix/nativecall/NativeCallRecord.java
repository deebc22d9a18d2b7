/*
 * Immutable record of one incoming call as held natively: identifiers, caller details, a
 * CallState, four timestamps and delivery bookkeeping strings. copy derives an updated record from
 * an existing one, and a bit mask picks which replaceable fields keep the source's value. The
 * identity fields, caller name, type, group flag, receivedAt, expiresAt and payloadDigest always
 * carry over unchanged. toEventMap flattens a subset of the fields into string pairs, and
 * toPayloadMap exports a typed, versioned map. equals, hashCode and toString cover all seventeen
 * fields.
 */
package app.fenrerix.nativecall;

import app.camera.StringHelpers;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class NativeCallRecord {
    public final String callEventId;
    public final String callId;
    public final String roomId;
    public final String callerId;
    public final String callerDisplayName;
    public final String callType;
    public final boolean groupCall;
    public final CallState status;
    public final long receivedAt;
    public final long ringingAt;
    public final long updatedAt;
    public final long expiresAt;
    public final String provider;
    public final String deliveryBinding;
    public final String actionClaim;
    public final String lastReceipt;
    public final String payloadDigest;

    public NativeCallRecord(String callEventId, String callId, String roomId,
        String callerId, String callerDisplayName, String callType, boolean groupCall,
        CallState status, long receivedAt, long ringingAt, long updatedAt, long expiresAt,
        String provider, String deliveryBinding, String actionClaim, String lastReceipt,
        String payloadDigest) {
        // Only callEventId, callId, callType, deliveryBinding and payloadDigest must be non-null
        // here. roomId, callerId, callerDisplayName, status, provider, actionClaim and lastReceipt
        // are stored as passed, null included.
        Intrinsics.checkNotNullParameter(callEventId, "callEventId");
        Intrinsics.checkNotNullParameter(callId, "callId");
        Intrinsics.checkNotNullParameter(callType, "callType");
        Intrinsics.checkNotNullParameter(deliveryBinding, "deliveryBinding");
        Intrinsics.checkNotNullParameter(payloadDigest, "payloadDigest");
        this.callEventId = callEventId;
        this.callId = callId;
        this.roomId = roomId;
        this.callerId = callerId;
        this.callerDisplayName = callerDisplayName;
        this.callType = callType;
        this.groupCall = groupCall;
        this.status = status;
        this.receivedAt = receivedAt;
        this.ringingAt = ringingAt;
        this.updatedAt = updatedAt;
        this.expiresAt = expiresAt;
        this.provider = provider;
        this.deliveryBinding = deliveryBinding;
        this.actionClaim = actionClaim;
        this.lastReceipt = lastReceipt;
        this.payloadDigest = payloadDigest;
    }

    // A set bit in mask keeps the source's value for the matching field; updatedAt is always replaced.
    public static NativeCallRecord copy(NativeCallRecord source, String roomId, String callerId, CallState status,
        long ringingAt, long updatedAt, String provider, String deliveryBinding, String actionClaim,
        String lastReceipt, int mask) {
        String callEventId = source.callEventId;
        String callId = source.callId;
        // Mask bits are 0x4 roomId, 0x8 callerId, 0x80 status, 0x200 ringingAt, 0x1000 provider,
        // 0x2000 deliveryBinding, 0x4000 actionClaim and 0x8000 lastReceipt. Example: mask 0xC
        // (0x4 | 0x8) keeps the source's roomId and callerId, while status, ringingAt, provider,
        // deliveryBinding, actionClaim and lastReceipt take the passed arguments.
        String newRoomId = (mask & 4) != 0 ? source.roomId : roomId;
        String newCallerId = (mask & 8) != 0 ? source.callerId : callerId;
        String callerDisplayName = source.callerDisplayName;
        String callType = source.callType;
        boolean groupCall = source.groupCall;
        CallState newStatus = (mask & 0x80) != 0 ? source.status : status;
        long receivedAt = source.receivedAt;
        long newRingingAt = (mask & 0x200) != 0 ? source.ringingAt : ringingAt;
        long expiresAt = source.expiresAt;
        String newProvider = (mask & 0x1000) != 0 ? source.provider : provider;
        String newDeliveryBinding = (mask & 0x2000) != 0 ? source.deliveryBinding : deliveryBinding;
        String newActionClaim = (mask & 0x4000) != 0 ? source.actionClaim : actionClaim;
        String newLastReceipt = (mask & 0x8000) != 0 ? source.lastReceipt : lastReceipt;
        String payloadDigest = source.payloadDigest;
        // Unlike the constructor, copy fails with an exception when the chosen roomId, callerId,
        // provider, deliveryBinding, actionClaim or lastReceipt is null. This holds whether that
        // value came from the argument or from source, so copying a record built with any of these
        // null fails even when its mask bit is set.
        Intrinsics.checkNotNullParameter(callEventId, "callEventId");
        Intrinsics.checkNotNullParameter(callId, "callId");
        Intrinsics.checkNotNullParameter(newRoomId, "roomId");
        Intrinsics.checkNotNullParameter(newCallerId, "callerId");
        Intrinsics.checkNotNullParameter(callType, "callType");
        Intrinsics.checkNotNullParameter(newProvider, "provider");
        Intrinsics.checkNotNullParameter(newDeliveryBinding, "deliveryBinding");
        Intrinsics.checkNotNullParameter(newActionClaim, "actionClaim");
        Intrinsics.checkNotNullParameter(newLastReceipt, "lastReceipt");
        Intrinsics.checkNotNullParameter(payloadDigest, "payloadDigest");
        // Because updatedAt has no mask bit, callers must supply the real new timestamp even for a
        // copy that keeps every other field; passing 0 stores 0.
        return new NativeCallRecord(callEventId, callId, newRoomId, newCallerId, callerDisplayName, callType, groupCall, newStatus, receivedAt, newRingingAt, updatedAt, expiresAt, newProvider, newDeliveryBinding, newActionClaim, newLastReceipt, payloadDigest);
    }

    /**
     * Builds an event-shaped map whose eventType is always incoming_call. groupCall and expiresAt
     * become strings through String.valueOf, and callerDisplayName appears under the key
     * callerName. status, receivedAt, ringingAt, updatedAt, deliveryBinding, actionClaim,
     * lastReceipt and payloadDigest are left out.
     */
    public final Map<String, String> toEventMap() {
        return MapsKt.mapOf(new Pair("eventId", this.callEventId), new Pair("eventType", "incoming_call"), new Pair("callId", this.callId), new Pair("roomId", this.roomId), new Pair("callerId", this.callerId), new Pair("callerName", this.callerDisplayName), new Pair("callType", this.callType), new Pair("groupCall", String.valueOf(this.groupCall)), new Pair("expiresAt", String.valueOf(this.expiresAt)), new Pair("provider", this.provider));
    }

    /**
     * Exports every field except deliveryBinding, with typed values: contractVersion is the
     * Integer 1, groupCall is a Boolean and the timestamps are Longs. status is written as its
     * value field rather than as the CallState object.
     */
    public final Map<String, Object> toPayloadMap() {
        return MapsKt.mapOf(new Pair("contractVersion", 1), new Pair("callEventId", this.callEventId), new Pair("callId", this.callId), new Pair("roomId", this.roomId), new Pair("callerId", this.callerId), new Pair("callerDisplayName", this.callerDisplayName), new Pair("callType", this.callType), new Pair("groupCall", Boolean.valueOf(this.groupCall)), new Pair("status", this.status.value), new Pair("receivedAt", Long.valueOf(this.receivedAt)), new Pair("ringingAt", Long.valueOf(this.ringingAt)), new Pair("updatedAt", Long.valueOf(this.updatedAt)), new Pair("expiresAt", Long.valueOf(this.expiresAt)), new Pair("provider", this.provider), new Pair("actionClaim", this.actionClaim), new Pair("lastReceipt", this.lastReceipt), new Pair("payloadDigest", this.payloadDigest));
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NativeCallRecord)) {
            return false;
        }
        NativeCallRecord record = (NativeCallRecord) other;
        // status is compared with ==, while the strings go through Intrinsics.areEqual, which
        // treats two nulls as equal.
        return Intrinsics.areEqual(this.callEventId, record.callEventId) && Intrinsics.areEqual(this.callId, record.callId) && Intrinsics.areEqual(this.roomId, record.roomId) && Intrinsics.areEqual(this.callerId, record.callerId) && Intrinsics.areEqual(this.callerDisplayName, record.callerDisplayName) && Intrinsics.areEqual(this.callType, record.callType) && this.groupCall == record.groupCall && this.status == record.status && this.receivedAt == record.receivedAt && this.ringingAt == record.ringingAt && this.updatedAt == record.updatedAt && this.expiresAt == record.expiresAt && Intrinsics.areEqual(this.provider, record.provider) && Intrinsics.areEqual(this.deliveryBinding, record.deliveryBinding) && Intrinsics.areEqual(this.actionClaim, record.actionClaim) && Intrinsics.areEqual(this.lastReceipt, record.lastReceipt) && Intrinsics.areEqual(this.payloadDigest, record.payloadDigest);
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order. The seed is callEventId's hash times 31; each
        // following string goes through HashCombiner.mixString with 31, and groupCall goes through
        // LocaleText.mixBoolean.
        int hash = LocaleText.mixBoolean(HashCombiner.mixString(HashCombiner.mixString(HashCombiner.mixString(
            HashCombiner.mixString(HashCombiner.mixString(this.callEventId.hashCode() * 31, 31, this.callId), 31,
            this.roomId), 31, this.callerId), 31, this.callerDisplayName), 31, this.callType), 31, this.groupCall);
        // status's hash is added to the running value and the sum is multiplied by 31 inline. Each
        // long timestamp is then folded in through StringHelpers.mixLong, taking the running value
        // and 31.
        int withStatus = (this.status.hashCode() + hash) * 31;
        int withReceivedAt = StringHelpers.mixLong(this.receivedAt, withStatus, 31);
        int withRingingAt = StringHelpers.mixLong(this.ringingAt, withReceivedAt, 31);
        int withUpdatedAt = StringHelpers.mixLong(this.updatedAt, withRingingAt, 31);
        int rest = HashCombiner.mixString(HashCombiner.mixString(HashCombiner.mixString(HashCombiner.mixString(
            StringHelpers.mixLong(this.expiresAt, withUpdatedAt, 31), 31, this.provider), 31, this.deliveryBinding),
            31, this.actionClaim), 31, this.lastReceipt);
        // payloadDigest, the last field, is added rather than mixed, so its hash enters the result
        // unscaled.
        return this.payloadDigest.hashCode() + rest;
    }

    @Override
    public final String toString() {
        return "NativeCallRecord(callEventId=" + this.callEventId + ", callId=" + this.callId + ", roomId=" + this.roomId + ", callerId=" + this.callerId + ", callerDisplayName=" + this.callerDisplayName + ", callType=" + this.callType + ", groupCall=" + this.groupCall + ", status=" + this.status + ", receivedAt=" + this.receivedAt + ", ringingAt=" + this.ringingAt + ", updatedAt=" + this.updatedAt + ", expiresAt=" + this.expiresAt + ", provider=" + this.provider + ", deliveryBinding=" + this.deliveryBinding + ", actionClaim=" + this.actionClaim + ", lastReceipt=" + this.lastReceipt + ", payloadDigest=" + this.payloadDigest + ")";
    }
}

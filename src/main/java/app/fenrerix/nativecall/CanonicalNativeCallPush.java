/*
 * Immutable value holder for an incoming call push, with every field kept as a string. The fields
 * are the event type, call and room identifiers, caller details, call type, group flag, issue and
 * expiry times, and a delivery binding. equals compares all eleven fields, and hashCode folds them
 * together in declaration order with a multiplier of 31. toString prints every field behind a
 * fixed version=1 tag. The constructor validates nothing beyond null checks on six of its
 * parameters.
 */
package app.fenrerix.nativecall;

import app.camera.StringHelpers;

public final class CanonicalNativeCallPush {
    public final String callEventId;
    /**
     * callEventId, callId, roomId, callerId and callerDisplayName are not null-checked by the
     * constructor. equals calls equals on them directly, so they must be non-null whenever this
     * object is compared.
     */
    public final String callId;
    public final String callType;
    public final String callerDisplayName;
    public final String callerId;
    public final String deliveryBinding;
    public final String eventType;
    public final String expiresAt;
    /**
     * The group flag is held as text and compared as a string, not parsed to a boolean.
     */
    public final String groupCall;
    public final String issuedAt;
    public final String roomId;

    /**
     * Arguments run from eventType first to deliveryBinding last, which differs from the field
     * order. Positional callers must follow this order, because most of the parameters share the
     * String type and a swap would not fail to compile.
     */
    public CanonicalNativeCallPush(String eventType, String callEventId, String callId, String roomId, String callerId, String callerDisplayName, String callType, String groupCall, String issuedAt, String expiresAt, String deliveryBinding) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(eventType, "eventType");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callType, "callType");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(groupCall, "groupCall");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(issuedAt, "issuedAt");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(expiresAt, "expiresAt");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deliveryBinding, "deliveryBinding");
        this.eventType = eventType;
        this.callEventId = callEventId;
        this.callId = callId;
        this.roomId = roomId;
        this.callerId = callerId;
        this.callerDisplayName = callerDisplayName;
        this.callType = callType;
        this.groupCall = groupCall;
        this.issuedAt = issuedAt;
        this.expiresAt = expiresAt;
        this.deliveryBinding = deliveryBinding;
    }

    public final boolean equals(Object obj) {
        CanonicalNativeCallPush canonicalNativeCallPush;
        if (this == obj) {
            return true;
        }
        // Fields are compared in constructor order. The five unchecked identifiers use plain
        // equals, while the rest use the null-tolerant Intrinsics.areEqual.
        if ((obj instanceof CanonicalNativeCallPush) && kotlin.jvm.internal.Intrinsics.areEqual(this.eventType, (canonicalNativeCallPush = (CanonicalNativeCallPush) obj).eventType) && this.callEventId.equals(canonicalNativeCallPush.callEventId) && this.callId.equals(canonicalNativeCallPush.callId) && this.roomId.equals(canonicalNativeCallPush.roomId) && this.callerId.equals(canonicalNativeCallPush.callerId) && this.callerDisplayName.equals(canonicalNativeCallPush.callerDisplayName) && kotlin.jvm.internal.Intrinsics.areEqual(this.callType, canonicalNativeCallPush.callType) && kotlin.jvm.internal.Intrinsics.areEqual(this.groupCall, canonicalNativeCallPush.groupCall) && kotlin.jvm.internal.Intrinsics.areEqual(this.issuedAt, canonicalNativeCallPush.issuedAt) && kotlin.jvm.internal.Intrinsics.areEqual(this.expiresAt, canonicalNativeCallPush.expiresAt) && kotlin.jvm.internal.Intrinsics.areEqual(this.deliveryBinding, canonicalNativeCallPush.deliveryBinding)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // Starts from the seed 1519 and folds each field from eventType to expiresAt through
        // HashCombiner.mixString with multiplier 31. deliveryBinding's hash is added at the end
        // instead of being mixed in. Equal objects still hash alike, because equals covers the
        // same eleven fields.
        return this.deliveryBinding.hashCode() + HashCombiner.mixString(HashCombiner.mixString(HashCombiner.mixString(HashCombiner.mixString(HashCombiner.mixString(HashCombiner.mixString(HashCombiner.mixString(HashCombiner.mixString(HashCombiner.mixString(HashCombiner.mixString(1519, 31, this.eventType), 31, this.callEventId), 31, this.callId), 31, this.roomId), 31, this.callerId), 31, this.callerDisplayName), 31, this.callType), 31, this.groupCall), 31, this.issuedAt), 31, this.expiresAt);
    }

    public final String toString() {
        // Each helper call appends a value followed by the next field's label, so labels and
        // values alternate in declaration order.
        StringBuilder builder = StringHelpers.concatToBuilder("CanonicalNativeCallPush(version=1, eventType=", this.eventType, ", callEventId=", this.callEventId, ", callId=");
        StringHelpers.appendParts(builder, this.callId, ", roomId=", this.roomId, ", callerId=");
        StringHelpers.appendParts(builder, this.callerId, ", callerDisplayName=", this.callerDisplayName, ", callType=");
        StringHelpers.appendParts(builder, this.callType, ", groupCall=", this.groupCall, ", issuedAt=");
        StringHelpers.appendParts(builder, this.issuedAt, ", expiresAt=", this.expiresAt, ", deliveryBinding=");
        return l5.g_2.i(builder, this.deliveryBinding, ")");
    }
}

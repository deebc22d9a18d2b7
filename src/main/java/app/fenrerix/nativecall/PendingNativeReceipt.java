/*
 * Immutable record of a pending receipt: its id, owning user and device ids, push provider,
 * delivery binding, observation time and JSON payload. Equality, hashing and the text form each
 * cover all eight fields, so any field that differs makes two records unequal.
 */
package app.fenrerix.nativecall;

import app.camera.StringHelpers;

import org.json.JSONObject;

public final class PendingNativeReceipt {

    public final String userId;
    public final String provider;
    public final String installationDeviceId;
    public final String securityDeviceId;
    public final String deliveryBinding;
    public final long observedAt;
    public final String id;
    public final JSONObject payload;

    /**
     * Only id, userId and the two device ids are null-checked here, throwing before assignment;
     * provider, deliveryBinding and payload are stored exactly as given.
     */
    public PendingNativeReceipt(String id, String userId, String provider, String installationDeviceId, String securityDeviceId, String deliveryBinding, long observedAt, JSONObject payload) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(userId, "userId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(installationDeviceId, "installationDeviceId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(securityDeviceId, "securityDeviceId");
        this.id = id;
        this.userId = userId;
        this.provider = provider;
        this.installationDeviceId = installationDeviceId;
        this.securityDeviceId = securityDeviceId;
        this.deliveryBinding = deliveryBinding;
        this.observedAt = observedAt;
        this.payload = payload;
    }

    @Override
    public String toString() {
        // The text form lists fields in constructor order after id, with observedAt appended as a
        // plain number and the payload through its own string form.
        StringBuilder sb = StringHelpers.concatToBuilder("PendingNativeReceipt(id=", this.id, ", userId=", this.userId, ", provider=");
        StringHelpers.appendParts(sb, this.provider, ", installationDeviceId=", this.installationDeviceId, ", securityDeviceId=");
        StringHelpers.appendParts(sb, this.securityDeviceId, ", deliveryBinding=", this.deliveryBinding, ", observedAt=");
        sb.append(this.observedAt);
        sb.append(", payload=");
        sb.append(this.payload);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Starting from the id's hash, each string field is folded in with multiplier 31, then
        // observedAt, and the payload's hash is added last; the field set matches equals exactly.
        int h = this.id.hashCode() * 31;
        int h2 = HashCombiner.mixString(h, 31, this.userId);
        int h3 = HashCombiner.mixString(h2, 31, this.provider);
        int h4 = HashCombiner.mixString(h3, 31, this.installationDeviceId);
        int h5 = HashCombiner.mixString(h4, 31, this.securityDeviceId);
        int h6 = HashCombiner.mixString(h5, 31, this.deliveryBinding);
        int f = StringHelpers.mixLong(this.observedAt, h6, 31);
        return this.payload.hashCode() + f;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PendingNativeReceipt)) return false;

        PendingNativeReceipt that = (PendingNativeReceipt) other;
        // Kotlin's areEqual treats two nulls as equal, so the nullable provider and
        // deliveryBinding compare safely; observedAt is compared by value and the payload through
        // its own equals.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.id, that.id)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.userId, that.userId)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.provider, that.provider)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.installationDeviceId, that.installationDeviceId)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.securityDeviceId, that.securityDeviceId)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.deliveryBinding, that.deliveryBinding)) return false;
        if (this.observedAt != that.observedAt) return false;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.payload, that.payload);
    }
}

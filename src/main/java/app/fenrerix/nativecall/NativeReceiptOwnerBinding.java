/*
 * Immutable value holding a user id and two device ids, with equality, hashing and a text form
 * computed over exactly those three strings.
 */
package app.fenrerix.nativecall;

import app.camera.StringHelpers;

public final class NativeReceiptOwnerBinding {

    public final String userId;
    public final String installationDeviceId;
    public final String securityDeviceId;

    /**
     * The Kotlin intrinsic checks throw on a null id before any field is assigned, so equals,
     * hashCode and toString can dereference every field without guarding.
     */
    public NativeReceiptOwnerBinding(String userId, String installationDeviceId, String securityDeviceId) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(userId, "userId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(installationDeviceId, "installationDeviceId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(securityDeviceId, "securityDeviceId");

        this.userId = userId;
        this.installationDeviceId = installationDeviceId;
        this.securityDeviceId = securityDeviceId;
    }

    @Override
    public String toString() {
        return l5.g_2.i(StringHelpers.concatToBuilder("NativeReceiptOwnerBinding(userId=", this.userId, ", installationDeviceId=", this.installationDeviceId, ", securityDeviceId="), this.securityDeviceId, ")");
    }

    @Override
    public int hashCode() {
        // The hash folds userId, then installationDeviceId, with multiplier 31 and adds
        // securityDeviceId last; it reads only the three fields that equals compares, which keeps
        // the two methods consistent for use as a map or set key.
        int h = HashCombiner.mixString(this.userId.hashCode() * 31, 31, this.installationDeviceId);

        return this.securityDeviceId.hashCode() + h;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof NativeReceiptOwnerBinding)) {
            return false;
        }

        NativeReceiptOwnerBinding that = (NativeReceiptOwnerBinding) other;
        // Fields are compared in declaration order and the first mismatch returns false; identity
        // short-circuits first and a non-binding argument, including null, is unequal.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.userId, that.userId)) {
            return false;
        }

        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.installationDeviceId, that.installationDeviceId)) {
            return false;
        }

        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.securityDeviceId, that.securityDeviceId)) {
            return false;
        }

        return true;
    }
}

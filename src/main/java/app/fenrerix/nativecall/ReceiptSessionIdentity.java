/*
 * Immutable identity of a receipt session: a user id and two device ids, one for the installation
 * and one for security. All three are required, and all three take part in equality, hashing and
 * toString.
 */
package app.fenrerix.nativecall;

import kotlin.jvm.internal.Intrinsics;

public final class ReceiptSessionIdentity {
    public final String userId;
    public final String installationDeviceId;
    public final String securityDeviceId;

    public ReceiptSessionIdentity(String userId, String installationDeviceId, String securityDeviceId) {
        // Each id fails fast on null here, which is why hashCode can call hashCode on userId and
        // securityDeviceId without guards.
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(installationDeviceId, "installationDeviceId");
        Intrinsics.checkNotNullParameter(securityDeviceId, "securityDeviceId");
        this.userId = userId;
        this.installationDeviceId = installationDeviceId;
        this.securityDeviceId = securityDeviceId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReceiptSessionIdentity)) {
            return false;
        }
        ReceiptSessionIdentity identity = (ReceiptSessionIdentity) other;
        return Intrinsics.areEqual(this.userId, identity.userId) && Intrinsics.areEqual(this.installationDeviceId, identity.installationDeviceId) && Intrinsics.areEqual(this.securityDeviceId, identity.securityDeviceId);
    }

    @Override
    public final int hashCode() {
        // userId's hash times 31 is mixed with installationDeviceId through
        // HashCombiner.mixString, and securityDeviceId's hash is then added unscaled. The two
        // device ids therefore sit in different positions, and swapping them generally changes the
        // hash.
        return this.securityDeviceId.hashCode() + HashCombiner.mixString(this.userId.hashCode() * 31, 31, this.installationDeviceId);
    }

    @Override
    public final String toString() {
        return "ReceiptSessionIdentity(userId=" + this.userId + ", installationDeviceId=" + this.installationDeviceId + ", securityDeviceId=" + this.securityDeviceId + ")";
    }
}

/*
 * Immutable identity recorded for receipt registration: a user, a provider, installation and
 * security device ids, and a token hash. It carries the same three ids as ReceiptSessionIdentity
 * plus provider and tokenHash. Equality needs all five fields to match, so the same user and
 * devices with a different tokenHash are distinct values.
 */
package app.fenrerix.nativecall;

import kotlin.jvm.internal.Intrinsics;

public final class RegisteredReceiptIdentity {
    public final String userId;
    public final String provider;
    public final String installationDeviceId;
    public final String securityDeviceId;
    public final String tokenHash;

    public RegisteredReceiptIdentity(String userId, String provider, String installationDeviceId, String securityDeviceId, String tokenHash) {
        // provider is the only field that may be null; the other four are checked here.
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(installationDeviceId, "installationDeviceId");
        Intrinsics.checkNotNullParameter(securityDeviceId, "securityDeviceId");
        Intrinsics.checkNotNullParameter(tokenHash, "tokenHash");
        this.userId = userId;
        this.provider = provider;
        this.installationDeviceId = installationDeviceId;
        this.securityDeviceId = securityDeviceId;
        this.tokenHash = tokenHash;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RegisteredReceiptIdentity)) {
            return false;
        }
        RegisteredReceiptIdentity identity = (RegisteredReceiptIdentity) other;
        return Intrinsics.areEqual(this.userId, identity.userId) && Intrinsics.areEqual(this.provider, identity.provider) && Intrinsics.areEqual(this.installationDeviceId, identity.installationDeviceId) && Intrinsics.areEqual(this.securityDeviceId, identity.securityDeviceId) && Intrinsics.areEqual(this.tokenHash, identity.tokenHash);
    }

    @Override
    public final int hashCode() {
        // Fields are mixed in declaration order, starting from userId's hash times 31, with
        // provider, installationDeviceId and securityDeviceId each passed through
        // HashCombiner.mixString with 31. tokenHash's hash is added last, unscaled.
        return this.tokenHash.hashCode() + HashCombiner.mixString(HashCombiner.mixString(HashCombiner.mixString(this.userId.hashCode() * 31, 31, this.provider), 31, this.installationDeviceId), 31, this.securityDeviceId);
    }

    @Override
    public final String toString() {
        return "RegisteredReceiptIdentity(userId=" + this.userId + ", provider=" + this.provider + ", installationDeviceId=" + this.installationDeviceId + ", securityDeviceId=" + this.securityDeviceId + ", tokenHash=" + this.tokenHash + ")";
    }
}

/*
 * Identity of the user and device that may own a native call action. ownerDigestToken turns it
 * into a string: the SHA-256 result of buildOwnerDigest, encoded as URL-safe Base64 without
 * padding. CallActionDispatcher compares that string in constant time with a record's
 * ownerBinding, and only after isComplete has passed.
 */
package app.fenrerix.nativecall;

import app.camera.StringHelpers;


import java.util.Base64;

public final class NativeCallActionOwnerIdentity {
    /**
     * Must be true for isComplete to pass, but the digest itself does not include it.
     */
    public final boolean authenticated;
    public final String installationDeviceId;
    public final String securityDeviceId;
    public final String userId;

    public NativeCallActionOwnerIdentity(String userId, String installationDeviceId, String securityDeviceId, boolean authenticated) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(userId, "userId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(installationDeviceId, "installationDeviceId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(securityDeviceId, "securityDeviceId");
        this.userId = userId;
        this.installationDeviceId = installationDeviceId;
        this.securityDeviceId = securityDeviceId;
        this.authenticated = authenticated;
    }

    public final String ownerDigestToken() {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        Base64.Encoder sharedEncoder = CallActionTokens.BASE64_ENCODER;
        String installationDeviceId = this.installationDeviceId;
        String securityDeviceId = this.securityDeviceId;
        // The 32 digest bytes encode to 43 characters, with no trailing '='. The token depends
        // only on the three id strings, each length-prefixed before hashing, so identities that
        // differ only in authenticated get the same token.
        String token = encoder.encodeToString(CallActionTokens.buildOwnerDigest(this.userId, installationDeviceId, securityDeviceId));
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(token, "encodeToString(...)");
        return token;
    }

    /**
     * Fails when the identity is unauthenticated or any id is empty. As a result, an identity with
     * an empty id never reaches the digest comparison in CallActionDispatcher.
     */
    public final boolean isComplete() {
        return this.authenticated && this.userId.length() > 0 && this.installationDeviceId.length() > 0 && this.securityDeviceId.length() > 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NativeCallActionOwnerIdentity)) {
            return false;
        }
        NativeCallActionOwnerIdentity other = (NativeCallActionOwnerIdentity) obj;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.userId, other.userId) && kotlin.jvm.internal.Intrinsics.areEqual(this.installationDeviceId, other.installationDeviceId) && kotlin.jvm.internal.Intrinsics.areEqual(this.securityDeviceId, other.securityDeviceId) && this.authenticated == other.authenticated;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.authenticated) + HashCombiner.combine(HashCombiner.combine(this.userId.hashCode() * 31, 31, this.installationDeviceId), 31, this.securityDeviceId);
    }

    @Override
    public final String toString() {
        return StringHelpers.newBuilder("NativeCallActionOwnerIdentity(userId=", this.userId, ", installationDeviceId=", this.installationDeviceId, ", securityDeviceId=") + this.securityDeviceId + ", authenticated=" + this.authenticated + ")";
    }
}

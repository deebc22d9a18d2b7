/*
 * Immutable VerificationResult pairing the id of the key that verified a push with the canonical
 * push content. Equality, hashing and toString all cover both fields.
 */
package app.fenrerix.nativecall;

public final class VerifiedKey implements VerificationResult {
    public final CanonicalNativeCallPush canonical;
    public final String keyId;

    public VerifiedKey(String str, CanonicalNativeCallPush canonicalNativeCallPush) {
        this.keyId = str;
        this.canonical = canonicalNativeCallPush;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof VerifiedKey)) {
                return false;
            }
            VerifiedKey verifiedKey = (VerifiedKey) obj;
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.keyId, verifiedKey.keyId) || !kotlin.jvm.internal.Intrinsics.areEqual(this.canonical, verifiedKey.canonical)) {
                return false;
            }
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // This agrees with equals, since instances equal in keyId and canonical get the same
        // value, with keyId weighted by 31 before canonical's hash is added.
        return this.canonical.hashCode() + (this.keyId.hashCode() * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Verified(keyId=" + this.keyId + ", canonical=" + this.canonical + ")";
    }
}

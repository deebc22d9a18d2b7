/*
 * Immutable value record tying an atomic notification claim to a native key, a Flutter key and an
 * expiry in milliseconds. Equality, hashing and text form all use the four fields, so instances
 * compare by content and can serve as map keys.
 */
package app.fenrerix.nativecall;

import kotlin.jvm.internal.Intrinsics;

public final class Claim {
    public final FenrerixAtomicNotificationClaim atomic;
    public final long expiryMilliseconds;
    public final String flutterKey;
    public final String nativeKey;

    /**
     * Stores the arguments as given, with no null checks; nativeKey comes before flutterKey here,
     * unlike the field order.
     */
    public Claim(FenrerixAtomicNotificationClaim atomic, String nativeKey, String flutterKey, long expiryMilliseconds) {
        this.atomic = atomic;
        this.nativeKey = nativeKey;
        this.flutterKey = flutterKey;
        this.expiryMilliseconds = expiryMilliseconds;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Claim)) {
            return false;
        }
        Claim claim = (Claim) obj;
        if (!Intrinsics.areEqual(this.atomic, claim.atomic)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.nativeKey, claim.nativeKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.flutterKey, claim.flutterKey)) {
            return false;
        }
        return this.expiryMilliseconds == claim.expiryMilliseconds;
    }

    @Override
    public final int hashCode() {
        FenrerixAtomicNotificationClaim atomic = this.atomic;
        int atomicHash = (atomic == null ? 0 : atomic.hashCode()) * 31;
        String nativeKey = this.nativeKey;
        int nativeKeyHash = (atomicHash + (nativeKey == null ? 0 : nativeKey.hashCode())) * 31;
        String flutterKey = this.flutterKey;
        return Long.hashCode(this.expiryMilliseconds) + ((nativeKeyHash + (flutterKey != null ? flutterKey.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        return "Claim(atomic=" + this.atomic + ", nativeKey=" + this.nativeKey + ", flutterKey=" + this.flutterKey + ", expiryMilliseconds=" + this.expiryMilliseconds + ')';
    }
}

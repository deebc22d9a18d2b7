/*
 * Holds a claim made of a file, an owner token and an expiry in milliseconds, as an immutable
 * value. Equality, hashing and the text form are each built from all three fields.
 */
package app.fenrerix.nativecall;

import java.io.File;

public final class FenrerixAtomicNotificationClaim {
    public final File file;
    public final String ownerToken;
    public final long expiryMilliseconds;

    /**
     * ownerToken is checked for null here and throws if it is null; file is not checked, yet
     * hashCode calls file.hashCode().
     */
    public FenrerixAtomicNotificationClaim(File file, String ownerToken, long expiryMilliseconds) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ownerToken, "ownerToken");
        this.file = file;
        this.ownerToken = ownerToken;
        this.expiryMilliseconds = expiryMilliseconds;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FenrerixAtomicNotificationClaim)) return false;
        FenrerixAtomicNotificationClaim that = (FenrerixAtomicNotificationClaim) other;
        return kotlin.jvm.internal.Intrinsics.areEqual(file, that.file) && kotlin.jvm.internal.Intrinsics.areEqual(ownerToken, that.ownerToken) && expiryMilliseconds == that.expiryMilliseconds;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, so claims that are equal hash alike.
        return Long.hashCode(expiryMilliseconds) + HashCombiner.mixString(file.hashCode() * 31, 31, ownerToken);
    }

    @Override
    public String toString() {
        return "FenrerixAtomicNotificationClaim(file=" + file + ", ownerToken=" + ownerToken + ", expiryMilliseconds=" + expiryMilliseconds + ")";
    }
}

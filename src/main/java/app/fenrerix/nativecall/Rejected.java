/*
 * One failed verification, carrying the reason string verifyCallCapability chose, such as
 * "malformed", "tampered" or "expired". Equality and hashing use only that string, so two
 * rejections with the same reason compare equal.
 */
package app.fenrerix.nativecall;

public final class Rejected implements VerifyResult {
    public final String reason;

    public Rejected(String reason) {
        this.reason = reason;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Rejected)) return false;
        Rejected that = (Rejected) other;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.reason, that.reason);
    }

    @Override
    public int hashCode() { return reason.hashCode(); }

    @Override
    public String toString() { return l5.g_2.g("Rejected(reason=", reason, ")"); }
}

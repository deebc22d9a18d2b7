/*
 * Immutable VerificationResult carrying the reason a signature check failed, compared and hashed
 * by that reason alone.
 */
package app.fenrerix.nativecall;

public final class SignatureInvalid implements VerificationResult {
    public final String reason;

    public SignatureInvalid(String str) {
        // A null reason is rejected at construction, so hashCode and equals always have a string
        // to work with.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "reason");
        this.reason = str;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        // Two separately created instances with equal reason strings are equal.
        if (this != obj) {
            if (!(obj instanceof SignatureInvalid)) {
                return false;
            }
            SignatureInvalid invalidResult = (SignatureInvalid) obj;
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.reason, invalidResult.reason)) {
                return false;
            }
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.reason.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        return l5.g_2.g("Invalid(reason=", this.reason, ")");
    }
}

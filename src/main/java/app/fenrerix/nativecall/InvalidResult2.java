package app.fenrerix.nativecall;

/**
 * A failed verification that carries its reason text. Equality and hash use only the reason, so
 * two results with the same text are equal.
 */
public final class InvalidResult2 implements VerificationResult {
    public final String reason;

    public InvalidResult2(String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "reason");
        this.reason = str;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof InvalidResult2)) {
                return false;
            }
            InvalidResult2 invalidResult = (InvalidResult2) obj;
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

/*
 * Value object holding a rejection reason string. Equality and hashing use that string alone, and
 * it prints as Rejected(reason=...) through LocaleText.format.
 */
package app.fenrerix.nativecall;

import kotlin.jvm.internal.Intrinsics;
import runtime.LocaleText;

public final class RejectionReason {
    public final String reason;

    public RejectionReason(String str) {
        this.reason = str;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof RejectionReason)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.reason, ((RejectionReason) obj).reason)) {
            return false;
        }

        return true;
    }

    public final int hashCode() {
        return this.reason.hashCode();
    }

    public final String toString() {
        return LocaleText.format("Rejected(reason=", this.reason, ")");
    }
}

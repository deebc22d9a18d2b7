/*
 * Invalid outcome of call resolution that carries a reason string. Two results are equal exactly
 * when their reasons are equal, and the hash is the reason's hash.
 */
package app.fenrerix.nativecall;

import androidx.annotation.NonNull;

public final class InvalidResult implements CallResolution {
    public final String reason;

    /**
     * reason must be non-null, since equals and hashCode call methods on it directly.
     */
    public InvalidResult(@NonNull String reason) {
        this.reason = reason;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof InvalidResult)) return false;
        final InvalidResult value = (InvalidResult) other;
        if (!reason.equals(value.reason)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return reason.hashCode();
    }

    @Override
    public String toString() {
        return l5.g_2.g("Invalid(reason=", reason, ")");
    }
}

/*
 * Immutable value pairing an enabled flag with an optional error class name, compared and hashed
 * on both fields.
 */
package app.fenrerix.nativecall;

import androidx.annotation.Nullable;

public final class AutoInitResult {
    public final boolean enabled;
    @Nullable public final String errorClass;

    /**
     * The argument order is errorClass then enabled, the reverse of the field order, and
     * errorClass may be null.
     */
    public AutoInitResult(@Nullable final String errorClass, final boolean enabled) {
        this.enabled = enabled;
        this.errorClass = errorClass;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof AutoInitResult)) return false;
        final AutoInitResult value = (AutoInitResult) other;
        if (enabled != value.enabled) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(errorClass, value.errorClass)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A null errorClass contributes 0, so two results with no error and the same flag hash
        // equally.
        return (Boolean.hashCode(enabled) * 31) + (errorClass == null ? 0 : errorClass.hashCode());
    }

    @Override
    public String toString() {
        return "AutoInitResult(enabled=" + enabled + ", errorClass=" + errorClass + ")";
    }
}

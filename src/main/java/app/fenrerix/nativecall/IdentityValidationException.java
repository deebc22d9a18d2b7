/*
 * Illegal-argument exception that keeps its reason both as the message and as a field.
 */
package app.fenrerix.nativecall;

import androidx.annotation.NonNull;

public final class IdentityValidationException extends IllegalArgumentException {
    @NonNull public final String reason;

    public IdentityValidationException(@NonNull String reason) {
        super(reason);
        this.reason = reason;
    }
}

/*
 * Immutable summary of an HTTP push attempt: an optional status code plus response and error class
 * strings. Equality handles null in any of the three.
 */
package app.fenrerix.nativecall;

import java.util.Objects;

public final class PushHttpResult {
    public final Integer status;
    public final String responseClass;
    public final String errorClass;

    /**
     * The constructor takes responseClass first and status second, which differs from the field
     * order, so positional callers must follow this signature.
     */
    public PushHttpResult(String responseClass, Integer status, String errorClass) {
        this.status = status;
        this.responseClass = responseClass;
        this.errorClass = errorClass;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PushHttpResult)) return false;
        PushHttpResult that = (PushHttpResult) o;
        return Objects.equals(status, that.status)
            && Objects.equals(responseClass, that.responseClass)
            && Objects.equals(errorClass, that.errorClass);
    }

    @Override
    public final int hashCode() {
        // A null status or a null errorClass contributes 0. responseClass is passed to
        // HashCombiner.mixString whatever its value.
        int hash = HashCombiner.mixString((status == null ? 0 : status.hashCode()) * 31, 31, responseClass);
        return hash + (errorClass != null ? errorClass.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "PushHttpResult(status=" + status
            + ", responseClass=" + responseClass
            + ", errorClass=" + errorClass + ")";
    }
}

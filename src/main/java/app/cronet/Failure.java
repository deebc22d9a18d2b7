/*
 * Wraps one CronetTransferFailure and delegates equality, hashing and text to it. equals accepts a
 * null failure, but hashCode throws NullPointerException on one.
 */
package app.cronet;

import kotlin.jvm.internal.Intrinsics;

public final class Failure {
    public final CronetTransferFailure failure;

    public Failure(CronetTransferFailure failure) {
        this.failure = failure;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Failure)) {
            return false;
        }
        Failure other = (Failure) o;
        if (!Intrinsics.areEqual(failure, other.failure)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return failure.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(failure=" + failure + ")";
    }
}

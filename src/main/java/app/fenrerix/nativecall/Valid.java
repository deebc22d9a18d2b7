/*
 * Successful verification result, wrapping the capability that verifyCallCapability built once the
 * signature, timestamp and identity checks had all passed. Equality and hashing delegate entirely
 * to the capability's own equals and hashCode.
 */
package app.fenrerix.nativecall;

public final class Valid implements VerifyResult {
    public final HuaweiFallbackCapability capability;

    public Valid(HuaweiFallbackCapability capability) {
        this.capability = capability;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Valid)) return false;
        Valid that = (Valid) other;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.capability, that.capability);
    }

    @Override
    public int hashCode() { return capability.hashCode(); }

    @Override
    public String toString() {
        return "Valid(capability=" + capability + ")";
    }
}

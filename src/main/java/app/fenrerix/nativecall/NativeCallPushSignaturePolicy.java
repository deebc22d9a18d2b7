/*
 * Immutable value pairing a flag for whether native-call push signatures are required with a map
 * of public keys, with equality, hashing and text form over both fields.
 */
package app.fenrerix.nativecall;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class NativeCallPushSignaturePolicy {
    public final boolean required;
    public final Map publicKeys;

    public NativeCallPushSignaturePolicy(boolean required, Map publicKeys) {
        this.required = required;
        this.publicKeys = publicKeys;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NativeCallPushSignaturePolicy)) {
            return false;
        }
        NativeCallPushSignaturePolicy other = (NativeCallPushSignaturePolicy) obj;
        if (this.required != other.required) {
            return false;
        }
        // Key maps compare with null-safe equality, so policies match when the flags agree and the
        // maps hold equal entries.
        return Intrinsics.areEqual(this.publicKeys, other.publicKeys);
    }

    @Override
    public final int hashCode() {
        // Multiplies the flag's hash by 31 and adds the map's hash, following the field order
        // equals uses.
        return this.publicKeys.hashCode() + (Boolean.hashCode(this.required) * 31);
    }

    @Override
    public final String toString() {
        return "NativeCallPushSignaturePolicy(required=" + this.required + ", publicKeys=" + this.publicKeys + ')';
    }
}

/*
 * Holds one verified fallback action capability: a key id, the app, callee, device and token
 * bindings, a target version code, the provider, and the call identity and type. It also holds the
 * action, the jti, the issue and expiry times, the encoded form and the raw payload bytes.
 * CallActionDispatcher takes one from a Valid verification result and rejects the journal record
 * unless its action, callId and callEventId match. equals, hashCode and toString each use all
 * sixteen fields. A fixed group-call value of false is also folded into the hash and printed,
 * though no field holds it.
 */
package app.fenrerix.nativecall;

import app.camera.StringHelpers;


import java.util.Arrays;

public final class HuaweiFallbackCapability {
    public final String action;
    public final String appBinding;
    public final String calleeBinding;
    public final String callEventId;
    public final String callId;
    public final String callType;
    public final String deviceBinding;
    public final String encoded;
    public final long expiresAtMs;
    public final long issuedAtMs;
    public final String jti;
    public final String keyId;
    public final String provider;
    public final byte[] payloadBytes;
    public final String tokenBinding;
    public final long targetVersionCode;

    /**
     * Every String parameter except encoded is null-checked and fails fast. encoded and
     * payloadBytes are stored as given, with no check.
     */
    public HuaweiFallbackCapability(String keyId, String appBinding, long targetVersionCode, String provider, String calleeBinding, String deviceBinding, String tokenBinding, String callEventId, String callId, String callType, String action, String jti, long issuedAtMs, long expiresAtMs, String encoded, byte[] payloadBytes) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(keyId, "keyId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(appBinding, "appBinding");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(provider, "provider");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(calleeBinding, "calleeBinding");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceBinding, "deviceBinding");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tokenBinding, "tokenBinding");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callEventId, "callEventId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callId, "callId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callType, "callType");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(jti, "jti");
        this.keyId = keyId;
        this.appBinding = appBinding;
        this.targetVersionCode = targetVersionCode;
        this.provider = provider;
        this.calleeBinding = calleeBinding;
        this.deviceBinding = deviceBinding;
        this.tokenBinding = tokenBinding;
        this.callEventId = callEventId;
        this.callId = callId;
        this.callType = callType;
        this.action = action;
        this.jti = jti;
        this.issuedAtMs = issuedAtMs;
        this.expiresAtMs = expiresAtMs;
        this.encoded = encoded;
        this.payloadBytes = payloadBytes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof HuaweiFallbackCapability) {
                HuaweiFallbackCapability that = (HuaweiFallbackCapability) other;
                // A same-reference comparison returns true at once. Otherwise other must be of the
                // same type and all sixteen fields must agree. Most strings go through
                // Intrinsics.areEqual, the two longs and targetVersionCode compare by value, and
                // encoded uses String.equals.
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.keyId, that.keyId) && kotlin.jvm.internal.Intrinsics.areEqual(this.appBinding, that.appBinding) && this.targetVersionCode == that.targetVersionCode && kotlin.jvm.internal.Intrinsics.areEqual(this.provider, that.provider) && kotlin.jvm.internal.Intrinsics.areEqual(this.calleeBinding, that.calleeBinding) && kotlin.jvm.internal.Intrinsics.areEqual(this.deviceBinding, that.deviceBinding) && kotlin.jvm.internal.Intrinsics.areEqual(this.tokenBinding, that.tokenBinding) && kotlin.jvm.internal.Intrinsics.areEqual(this.callEventId, that.callEventId) && kotlin.jvm.internal.Intrinsics.areEqual(this.callId, that.callId) && kotlin.jvm.internal.Intrinsics.areEqual(this.callType, that.callType) && kotlin.jvm.internal.Intrinsics.areEqual(this.action, that.action) && kotlin.jvm.internal.Intrinsics.areEqual(this.jti, that.jti) && this.issuedAtMs == that.issuedAtMs && this.expiresAtMs == that.expiresAtMs && this.encoded.equals(that.encoded) && this.payloadBytes.equals(that.payloadBytes)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts the chain from keyId times 31, then folds appBinding into it, passing 31 as the
        // multiplier argument.
        int keyHash = HashCombiner.combine(this.keyId.hashCode() * 31, 31, this.appBinding);
        // Continues in constructor order, passing 31 at each step. The constant false sits between
        // callType and action, matching the groupCall=false that toString prints.
        int hashCombine = HashCombiner.combine(HashCombiner.combine(LocaleText.mixBoolean(HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(StringHelpers.hashLong(this.targetVersionCode, keyHash, 31), 31, this.provider), 31, this.calleeBinding), 31, this.deviceBinding), 31, this.tokenBinding), 31, this.callEventId), 31, this.callId), 31, this.callType), 31, false), 31, this.action), 31, this.jti);
        // The times and encoded close the chain. The payload bytes are hashed by content through
        // Arrays.hashCode and added last instead of being folded in.
        return Arrays.hashCode(this.payloadBytes) + HashCombiner.combine(StringHelpers.hashLong(this.expiresAtMs, StringHelpers.hashLong(this.issuedAtMs, hashCombine, 31), 31), 31, this.encoded);
    }

    @Override
    public final String toString() {
        // The payload is printed as a bracketed list of signed byte values. The label written next
        // differs from the class name, because it includes the word Action.
        String payloadText = Arrays.toString(this.payloadBytes);
        StringBuilder builder = StringHelpers.newBuilder("HuaweiFallbackActionCapability(keyId=", this.keyId, ", appBinding=", this.appBinding, ", targetVersionCode=");
        builder.append(this.targetVersionCode);
        builder.append(", provider=");
        builder.append(this.provider);
        StringHelpers.appendFields(builder, ", calleeBinding=", this.calleeBinding, ", deviceBinding=", this.deviceBinding);
        StringHelpers.appendFields(builder, ", tokenBinding=", this.tokenBinding, ", callEventId=", this.callEventId);
        StringHelpers.appendFields(builder, ", callId=", this.callId, ", callType=", this.callType);
        StringHelpers.appendFields(builder, ", groupCall=false, action=", this.action, ", jti=", this.jti);
        builder.append(", issuedAtMs=");
        builder.append(this.issuedAtMs);
        builder.append(", expiresAtMs=");
        builder.append(this.expiresAtMs);
        builder.append(", encoded=");
        builder.append(this.encoded);
        builder.append(", payloadBytes=");
        builder.append(payloadText);
        builder.append(")");
        return builder.toString();
    }
}

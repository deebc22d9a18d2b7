/*
 * Two fixed string sets: the call lifecycle event names, and the payload keys that carry signature
 * data, each key listed in camelCase and snake_case spellings.
 */
package app.fenrerix.nativecall;

import java.util.Set;

public abstract class CallEventNames {
    public static final Set callEventNames = kotlin.collections.ArraysKt.toSet(new String[]{"call_incoming", "call_answered", "call_declined", "call_missed", "call_timeout", "call_cancelled", "call_ended", "group_ended"});
    public static final Set signatureKeys = kotlin.collections.ArraysKt.toSet(new String[]{"signatureVersion", "signature_version", "signatureAlg", "signature_alg", "signatureKeyId", "signature_key_id", "signature", "sig"});
}

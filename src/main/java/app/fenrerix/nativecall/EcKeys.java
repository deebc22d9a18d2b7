/*
 * Helpers for push-signature checks. parseEcPublicKey turns X.509 DER bytes into an EC public key
 * only when its domain parameters match secp256r1 (P-256). getProviderConfig builds a
 * NativeCallPushSignaturePolicy from two inputs: whether the provider name is supported, and a
 * Pair produced once by the lazy keyCache and reused on every call.
 */
package app.fenrerix.nativecall;

import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

public abstract class EcKeys {
    /**
     * Built on the first getValue by ConfigFactory(0) and reused afterwards. A null value makes
     * getProviderConfig hand out an empty key map.
     */
    public static final kotlin.Lazy keyCache = kotlin.LazyKt.lazy(new ConfigFactory(0));

    /**
     * Returns null when the bytes do not parse, when the key is not EC, or when its parameters
     * differ from secp256r1. No exception escapes, because every Throwable is caught.
     */
    public static ECPublicKey parseEcPublicKey(byte[] derBytes) {
        Object result;
        try {
            PublicKey publicKey = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(derBytes));
            ECPublicKey ecKey = publicKey instanceof ECPublicKey ? (ECPublicKey) publicKey : null;
            result = ecKey;
            if (ecKey != null) {
                // Only keys on the P-256 curve are accepted
                AlgorithmParameters algorithmParameters = AlgorithmParameters.getInstance("EC");
                algorithmParameters.init(new ECGenParameterSpec("secp256r1"));
                ECParameterSpec curveSpec = algorithmParameters.getParameterSpec(ECParameterSpec.class);
                // Curve, generator, order and cofactor must all match, so a key on any other named
                // or custom curve is rejected.
                boolean matches = kotlin.jvm.internal.Intrinsics.areEqual(ecKey.getParams().getCurve(), curveSpec.getCurve()) && kotlin.jvm.internal.Intrinsics.areEqual(ecKey.getParams().getGenerator(), curveSpec.getGenerator()) && kotlin.jvm.internal.Intrinsics.areEqual(ecKey.getParams().getOrder(), curveSpec.getOrder()) && ecKey.getParams().getCofactor() == curveSpec.getCofactor();
                if (!matches) {
                    result = null;
                }
            }
        } catch (Throwable th) {
            // A failure marker replaces the result, and the final return maps it to null.
            result = kotlin.ResultKt.createFailure(th);
        }
        return (ECPublicKey) (result instanceof kotlin.Result.Failure ? null : result);
    }

    /**
     * A null provider fails checkNotNullParameter. Otherwise the trimmed name, after the
     * ROOT-locale conversion step, must equal "fcm" or "huawei". Any other name still gets the
     * same key map, but the policy is marked unsupported.
     */
    public static NativeCallPushSignaturePolicy getProviderConfig(String provider) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(provider, "provider");
        String trimmed = kotlin.text.StringsKt.trim(provider).toString();
        Locale locale = Locale.ROOT;
        String lowerCase = l5.g_2.j(locale, "ROOT", trimmed, locale, "toLowerCase(...)");
        boolean supported = kotlin.collections.ArraysKt.toSet(new String[]{"fcm", "huawei"}).contains(lowerCase);
        kotlin.Pair pair = (kotlin.Pair) keyCache.getValue();
        return new NativeCallPushSignaturePolicy(supported, pair == null ? kotlin.collections.MapsKt.emptyMap() : kotlin.collections.MapsKt.mapOf(pair));
    }
}

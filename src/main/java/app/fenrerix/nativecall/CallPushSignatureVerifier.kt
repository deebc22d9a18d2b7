package app.fenrerix.nativecall

/**
 * The embedded call-push verification key as (key id, SPKI bytes), or null when the embedded key
 * does not match its pinned fingerprint. Loaded once, by EcKeys.
 */
object CallPushSignatureVerifier {
    @Suppress("UNCHECKED_CAST")
    val verificationKey: Pair<String, ByteArray>?
        get() = EcKeys.keyCache.value as Pair<String, ByteArray>?
}

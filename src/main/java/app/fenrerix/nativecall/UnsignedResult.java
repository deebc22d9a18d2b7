package app.fenrerix.nativecall;

/** Signatures are not required for this provider, so the raw push fields are used. */
public final class UnsignedResult implements VerificationResult {
    public static final UnsignedResult INSTANCE = new UnsignedResult();

    private UnsignedResult() {
    }

    @Override
    public String toString() {
        return "Skipped";
    }
}

package cronet;

/**
 * Outcome of a failed Cronet transfer attempt. Dart is told to continue with its current HTTP client (CURRENT_HTTP_CLIENT_REQUIRED).
 */
public final class FallbackOutcome {
    public static final FallbackOutcome INSTANCE = new FallbackOutcome();

    private FallbackOutcome() {
    }

    @Override
    public String toString() {
        return "FallbackOutcome";
    }
}

package cronet;

/**
 * Outcome of a failed Cronet transfer attempt. An HTTP/3 failure that allows it: the transfer is retried at once over HTTP/2.
 */
public final class RetryOutcome {
    public static final RetryOutcome INSTANCE = new RetryOutcome();

    private RetryOutcome() {
    }

    @Override
    public String toString() {
        return "RetryOutcome";
    }
}

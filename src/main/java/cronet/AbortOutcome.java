package cronet;

/**
 * Outcome of a failed Cronet transfer attempt. The transfer failed for good: MEDIA_TRANSFER_FAILED is reported.
 */
public final class AbortOutcome {
    public static final AbortOutcome INSTANCE = new AbortOutcome();

    private AbortOutcome() {
    }

    @Override
    public String toString() {
        return "AbortOutcome";
    }
}

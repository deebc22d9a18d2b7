package app.fenrerix.nativecall;

/** Result of claiming an answer or decline for a call. */
public enum ClaimOutcome {
    ACQUIRED,
    IDEMPOTENT,
    REJECTED,
    MISSING
}

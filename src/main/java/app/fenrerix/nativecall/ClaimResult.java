package app.fenrerix.nativecall;

/** Outcome of one claim, with the journal it refers to (if any) and a reason for the log. */
public final class ClaimResult {
    public final ClaimOutcome outcome;
    public final NativeCallActionJournal journal;
    public final String reason;

    public ClaimResult(ClaimOutcome outcome, NativeCallActionJournal journal, String reason) {
        this.outcome = outcome;
        this.journal = journal;
        this.reason = reason;
    }

    /** Mask bit 2 leaves journal at its default (null), bit 4 leaves reason at its default (""). */
    public ClaimResult(ClaimOutcome outcome, NativeCallActionJournal journal, String reason, int mask) {
        this(outcome, (mask & 2) != 0 ? null : journal, (mask & 4) != 0 ? "" : reason);
    }
}

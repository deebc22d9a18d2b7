package app.fenrerix.nativecall;

/**
 * Phase of a call-action journal. wireName is what toJson stores as "phase" and parseRecord
 * matches exactly.
 */
public enum CallPhase {
    CLAIMED("claimed"),
    UNCONFIRMED("unconfirmed"),
    AUTHORIZED_PENDING_DISPATCH("authorized_pending_dispatch"),
    DISPATCHED("dispatched"),
    TERMINALLY_RETIRED("terminally_retired"),
    RECONCILIATION_EXHAUSTED("reconciliation_exhausted");

    public static final kotlin.enums.EnumEntries<CallPhase> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public final String wireName;

    CallPhase(String wireName) {
        this.wireName = wireName;
    }
}

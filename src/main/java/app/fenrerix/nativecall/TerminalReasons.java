package app.fenrerix.nativecall;

import java.util.Set;

/** Capability-rejection reasons treated as terminal. */
public abstract class TerminalReasons {
    /**
     * Reasons whose presence in this set marks a rejection as terminal.
     */
    public static final Set terminalReasons = kotlin.collections.ArraysKt.toSet(new String[] {
        "expired",
        "issued_in_future",
        "required_field_missing",
    });
    /** The same set, under the name the call-action screen reads. */
    public static final Set REASONS = terminalReasons;
}

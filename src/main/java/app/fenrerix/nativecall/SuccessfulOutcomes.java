/*
 * Holds the three outcome strings counted as success; membership is an exact, case-sensitive
 * string match.
 */
package app.fenrerix.nativecall;

import java.util.Set;

/** Outcome values treated as success. */
public abstract class SuccessfulOutcomes {
    public static final Set successOutcomes = kotlin.collections.ArraysKt.toSet(new String[] {
        "APPLIED",
        "REPLAYED_SAME_ACTION",
        "CONVERGED_SAME_DEVICE_ACTION",
    });
}

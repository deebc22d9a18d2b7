// Stand-in for the R8-outlined hashCode step of Kotlin data classes; same as app.fenrerix.nativecall.HashCombiner.
package common;

public final class HashCombiner extends app.fenrerix.nativecall.HashCombiner {
    private HashCombiner() {
    }
}

/*
 * An immutable value that describes an audio setup attempt: whether it succeeded, the chosen
 * route, an integer mode, whether focus was granted and whether the route was applied. toMap
 * flattens it into a string-keyed map. equals, hashCode and toString each cover all five fields.
 */
package app.fenrerix.nativecall;

import java.util.Map;

public final class CallAudioSnapshot {
    public final boolean focusGranted;
    public final int mode;
    public final AudioRoute route;
    public final boolean routeApplied;
    public final boolean success;

    public CallAudioSnapshot(boolean success, AudioRoute route, int mode, boolean focusGranted, boolean routeApplied) {
        this.success = success;
        this.route = route;
        this.mode = mode;
        this.focusGranted = focusGranted;
        this.routeApplied = routeApplied;
    }

    public final Map toMap() {
        // The route is written as its string value, so HEARING_AID becomes "hearingAid". The
        // booleans and the mode are boxed.
        return kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("success", Boolean.valueOf(this.success)), new kotlin.Pair("route", this.route.value), new kotlin.Pair("mode", Integer.valueOf(this.mode)), new kotlin.Pair("focusGranted", Boolean.valueOf(this.focusGranted)), new kotlin.Pair("routeApplied", Boolean.valueOf(this.routeApplied))});
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CallAudioSnapshot)) {
            return false;
        }
        CallAudioSnapshot other = (CallAudioSnapshot) obj;
        // Route is compared by reference, which is exact for enum constants.
        return this.success == other.success && this.route == other.route && this.mode == other.mode && this.focusGranted == other.focusGranted && this.routeApplied == other.routeApplied;
    }

    @Override
    public final int hashCode() {
        // Every field that equals compares also feeds this hash, so equal snapshots always hash
        // alike.
        return Boolean.hashCode(this.routeApplied) + LocaleText.mixBoolean(LocaleText.mixInt(this.mode, (this.route.hashCode() + (Boolean.hashCode(this.success) * 31)) * 31, 31), 31, this.focusGranted);
    }

    @Override
    public final String toString() {
        // The printed label is FenrerixCallAudioSnapshot, not the class name.
        return "FenrerixCallAudioSnapshot(success=" + this.success + ", route=" + this.route + ", mode=" + this.mode + ", focusGranted=" + this.focusGranted + ", routeApplied=" + this.routeApplied + ")";
    }
}

/*
 * Immutable pair of a track type string and a track index, with value equality over both.
 */
package app.fenrerix.nativecall;

import kotlin.jvm.internal.Intrinsics;

public final class OutputTrack {
    public final String type;
    public final int trackIndex;

    public OutputTrack(String type, int trackIndex) {
        this.type = type;
        this.trackIndex = trackIndex;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof OutputTrack)) return false;
        OutputTrack that = (OutputTrack) obj;
        return Intrinsics.areEqual(type, that.type) && trackIndex == that.trackIndex;
    }

    @Override
    public final int hashCode() {
        int hash = type.hashCode() * 31;
        // Example: type "audio" with index 2 hashes to "audio".hashCode() * 31 + 2, since
        // Integer.hashCode returns the int itself.
        return Integer.hashCode(trackIndex) + hash;
    }

    @Override
    public final String toString() {
        return "OutputTrack(type=" + type + ", trackIndex=" + trackIndex + ")";
    }
}

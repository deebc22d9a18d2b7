// Stand-in for androidx.media3.common.TrackGroup (media3-common): type (a C.TRACK_TYPE_* value).
package androidx.media3.common;

public final class TrackGroup {
    public final int type;

    public TrackGroup(int type) {
        this.type = type;
    }
}

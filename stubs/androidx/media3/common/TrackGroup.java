// Stand-in for androidx.media3.common.TrackGroup (media3-common): c = type (a C.TRACK_TYPE_* value).
package androidx.media3.common;

public final class TrackGroup {
    public final int c;

    public TrackGroup(int type) {
        this.c = type;
    }
}

// Stand-in for androidx.media3.common.TrackGroup (media3-common): c = type (a C.TRACK_TYPE_* value).
package Q0;

public final class b0_2 {
    public final int c;

    public b0_2(int type) {
        this.c = type;
    }
}

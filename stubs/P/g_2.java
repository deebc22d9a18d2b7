// Stand-in for an R8-outlined helper: o = media3's trackOutput.format(formatBuilder.build()).
package P;

public final class g_2 {
    private g_2() {
    }

    public static void o(Q0.q_2 format, androidx.media3.extractor.TrackOutput track) {
        track.format(format);
    }
}

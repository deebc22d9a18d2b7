// Stand-in for R8-outlined helpers: d = the hashCode step of Kotlin data classes, (acc + value.hashCode()) * multiplier;
// o = media3's trackOutput.format(formatBuilder.build()).
package P;

public final class g_2 {
    private g_2() {
    }

    public static int d(int acc, int multiplier, Object value) {
        return app.fenrerix.nativecall.HashCombiner.mixString(acc, multiplier, value);
    }

    public static void o(Q0.q_2 format, w1.G_2 track) {
        track.format(format);
    }
}

// Stand-in for androidx.media3.common.MimeTypes (media3-common), under the name the code calls: n = normalizeMimeType.
package Q0;

public final class L_2 {
    private L_2() {
    }

    /** The library maps a few legacy aliases to their standard names; none of those occur here. */
    public static String n(String mimeType) {
        return mimeType;
    }
}

// Stand-in for media3's androidx.media3.common.util.MediaFormatUtil, under the names the code calls:
// C = a float value of a MediaFormat (int values widened) or the default, k = the media3 format of a MediaFormat.
package T0;

import android.media.MediaFormat;

public final class a_2 {
    private a_2() {
    }

    public static float C(MediaFormat format, String key, float defaultValue) {
        if (!format.containsKey(key)) {
            return defaultValue;
        }
        try {
            return format.getFloat(key);
        } catch (ClassCastException e) {
            return format.getInteger(key);
        }
    }

    public static Q0.q_2 k(MediaFormat format) {
        Q0.q_2 builder = new Q0.q_2();
        builder.m = format.getString(MediaFormat.KEY_MIME);
        return builder;
    }
}

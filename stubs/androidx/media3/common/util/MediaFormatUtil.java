// Stand-in for media3's androidx.media3.common.util.MediaFormatUtil: getFloat = a float value of a
// MediaFormat (int values widened) or the default, createFormatFromMediaFormat = the media3 format of a MediaFormat.
package androidx.media3.common.util;

import android.media.MediaFormat;

public final class MediaFormatUtil {
    private MediaFormatUtil() {
    }

    public static float getFloat(MediaFormat format, String key, float defaultValue) {
        if (!format.containsKey(key)) {
            return defaultValue;
        }
        try {
            return format.getFloat(key);
        } catch (ClassCastException e) {
            return format.getInteger(key);
        }
    }

    public static Q0.q_2 createFormatFromMediaFormat(MediaFormat format) {
        Q0.q_2 builder = new Q0.q_2();
        builder.m = format.getString(MediaFormat.KEY_MIME);
        return builder;
    }
}

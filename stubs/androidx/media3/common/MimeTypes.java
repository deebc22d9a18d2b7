// Stand-in for media3's androidx.media3.common.MimeTypes: the MIME type names used here.
package androidx.media3.common;

public final class MimeTypes {
    public static final String AUDIO_AAC = "audio/mp4a-latm";
    public static final String VIDEO_H264 = "video/avc";

    private MimeTypes() {
    }
}

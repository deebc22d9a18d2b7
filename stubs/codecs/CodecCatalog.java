// Stand-in for the codec constants of a video muxer's container support tables (ConfigFactory kinds 11-13; CameraX video or media3, not identified). Values are MIME types the framework MediaMuxer takes.
package codecs;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class CodecCatalog {
    public static final String commonVideoType = "video/hevc";
    public static final String extraVideoType = "video/av01";
    public static final String secondaryVideoType = "video/avc";
    public static final String tertiaryVideoType = "video/dolby-vision";
    public static final String webmVideoType = "video/x-vnd.on2.vp9";
    public static final String webmAudioType = "audio/opus";
    public static final Lazy<Object> commonProfiles = LazyKt.lazy(() -> new Object());
    public static final Lazy<Object> altProfiles = LazyKt.lazy(() -> new Object());

    private CodecCatalog() {
    }

    public static CodecSupport defaultSupport() {
        return new CodecSupport(new java.util.LinkedHashMap<>());
    }
}

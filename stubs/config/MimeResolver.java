// Stand-in for CameraX's androidx.camera.video.internal.config.VideoConfigUtil.resolveVideoMimeInfo (H.264 without a profile here).
package config;

import androidx.camera.video.internal.config.MimeInfo;

public final class MimeResolver {
    private MimeResolver() {
    }

    public static MimeInfo resolve(Object dynamicRange, Object mediaSpec, Object videoCapabilities) {
        return new MimeInfo("video/avc", null);
    }
}

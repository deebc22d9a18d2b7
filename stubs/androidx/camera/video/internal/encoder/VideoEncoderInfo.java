// Stand-in for CameraX video's VideoEncoderInfo (androidx.camera.video.internal.encoder), handing on
// to the framework's MediaCodecInfo.VideoCapabilities.
package androidx.camera.video.internal.encoder;

import android.media.MediaCodecInfo;

public final class VideoEncoderInfo {
    private final MediaCodecInfo.VideoCapabilities capabilities;

    public VideoEncoderInfo(MediaCodecInfo.VideoCapabilities capabilities) {
        this.capabilities = capabilities;
    }

    public boolean isSizeSupported(int width, int height) {
        return capabilities.isSizeSupported(width, height);
    }
}

// Stand-in for CameraX video's VideoEncoderInfo (i = isSizeSupported), under the name the code calls, handing on
// to the framework's MediaCodecInfo.VideoCapabilities.
package k0;

import android.media.MediaCodecInfo;

public final class F_2 {
    private final MediaCodecInfo.VideoCapabilities capabilities;

    public F_2(MediaCodecInfo.VideoCapabilities capabilities) {
        this.capabilities = capabilities;
    }

    public boolean i(int width, int height) {
        return capabilities.isSizeSupported(width, height);
    }
}

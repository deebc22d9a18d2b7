// Stand-in for CameraX video's VideoEncoderInfoImpl finder (a = the encoder info for a MIME type, or null), under
// the name the code calls, handing on to the framework's MediaCodecList.
package k0;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import androidx.camera.video.internal.encoder.VideoEncoderInfo;

public final class G_2 {
    public static VideoEncoderInfo a(String mime) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    MediaCodecInfo.VideoCapabilities video = info.getCapabilitiesForType(type).getVideoCapabilities();
                    if (video != null) {
                        return new VideoEncoderInfo(video);
                    }
                }
            }
        }
        return null;
    }
}

// Stand-in for CameraX's androidx.camera.video.internal.encoder.VideoEncoderConfig.Builder.
package audio;

import encoder.DataSpaceSpec;
import encoder.EncoderSettings;

public class ConfigBuilder {
    public Object mimeType;
    public Object profile;
    public Object inputTimebase;
    public Object resolution;
    public Object colorFormat;
    public Object dataSpace = DataSpaceSpec.UNSPECIFIED;
    public Object captureFrameRate;
    public Object encodeFrameRate;
    public Object iFrameInterval;
    public Object bitrate;

    public ConfigBuilder(int flags) {
    }

    /**
     * Unset fields pass here, where CameraX's builder throws IllegalStateException.
     */
    public EncoderSettings build() {
        return new EncoderSettings(this);
    }
}

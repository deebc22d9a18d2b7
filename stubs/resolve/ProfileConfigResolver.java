// Stand-in for CameraX's androidx.camera.video.internal.config.VideoEncoderConfigVideoProfileResolver.
package resolve;

import audio.ConfigBuilder;
import util.ValueSupplier;

public class ProfileConfigResolver implements ValueSupplier {
    public Object mimeType;
    public Object inputTimebase;
    public Object videoSpec;
    public Object surfaceSize;
    public Object videoProfile;
    public Object dynamicRange;
    public Object expectedFrameRateRange;

    @Override
    public Object get() {
        // Sets only four fields; CameraX also derives bitrate and frame rate.
        ConfigBuilder builder = new ConfigBuilder(0);
        builder.mimeType = mimeType;
        builder.profile = videoProfile;
        builder.inputTimebase = inputTimebase;
        builder.resolution = surfaceSize;
        return builder.build();
    }
}

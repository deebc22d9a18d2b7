// Stand-in for CameraX's androidx.camera.video.internal.config.VideoEncoderConfigDefaultResolver.
package config;

import audio.ConfigBuilder;
import util.ValueSupplier;

public class DefaultConfigResolver implements ValueSupplier {
    private final ConfigBuilder builder = new ConfigBuilder(0);

    /**
     * Ignores videoSpec, dynamicRange and the frame-rate range, unlike CameraX.
     */
    public DefaultConfigResolver(Object mimeType, Object inputTimebase, Object videoSpec, Object surfaceSize, Object dynamicRange, Object expectedFrameRateRange) {
        builder.mimeType = mimeType;
        builder.inputTimebase = inputTimebase;
        builder.resolution = surfaceSize;
    }

    @Override
    public Object get() {
        return builder.build();
    }
}

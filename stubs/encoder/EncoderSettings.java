// Stand-in for CameraX's androidx.camera.video.internal.encoder.VideoEncoderConfig.
package encoder;

import audio.ConfigBuilder;

public class EncoderSettings {
    public final Object mimeType;
    public final Object profile;
    public final Object inputTimebase;
    public final Object resolution;
    public final Object colorFormat;
    public final Object dataSpace;
    public final Object captureFrameRate;
    public final Object encodeFrameRate;
    public final Object iFrameInterval;
    public final Object bitrate;

    /**
     * The constructor checks nothing, so unset fields stay null; CameraX's AutoValue builder
     * throws for them.
     */
    public EncoderSettings(ConfigBuilder b) {
        mimeType = b.mimeType;
        profile = b.profile;
        inputTimebase = b.inputTimebase;
        resolution = b.resolution;
        colorFormat = b.colorFormat;
        dataSpace = b.dataSpace;
        captureFrameRate = b.captureFrameRate;
        encodeFrameRate = b.encodeFrameRate;
        iFrameInterval = b.iFrameInterval;
        bitrate = b.bitrate;
    }
}

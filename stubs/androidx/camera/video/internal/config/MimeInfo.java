// Stand-in for CameraX's androidx.camera.video.internal.config.MimeInfo.
package androidx.camera.video.internal.config;

public final class MimeInfo {
    public final String mimeType;
    public final Object profile;

    public MimeInfo(String mimeType, Object profile) {
        this.mimeType = mimeType;
        this.profile = profile;
    }
}

// Stand-in for CameraX's androidx.camera.video.MediaSpec (video spec only).
package recorder;

public class MediaSettings {
    public final Object videoSpec;

    public MediaSettings(Object videoSpec) {
        this.videoSpec = videoSpec;
    }
}

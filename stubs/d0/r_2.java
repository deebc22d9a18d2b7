// Stand-in for CameraX video's request for the qualities a camera can record (b = the video MIME type, c = the
// camera info), under the names the code calls.
package d0;

public final class r_2 {
    public final String b;
    public final androidx.camera.core.impl.CameraInfoInternal c;

    public r_2(String mime, androidx.camera.core.impl.CameraInfoInternal cameraInfo) {
        this.b = mime;
        this.c = cameraInfo;
    }
}

// Stand-in for CameraX camera2-pipe's androidx.camera.camera2.pipe.CameraId value class (b = toString-impl).
package androidx.camera.camera2.pipe;

public final class CameraId {
    private CameraId() {
    }

    public static String b(String value) {
        return "CameraId-" + value;
    }
}

// Stand-in for CameraX camera2-pipe's androidx.camera.camera2.pipe.RequestTemplate (a CameraDevice.TEMPLATE_*).
package androidx.camera.camera2.pipe;

public final class RequestTemplate {
    private final int value;

    public RequestTemplate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

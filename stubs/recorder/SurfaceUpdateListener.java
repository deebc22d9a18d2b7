// Stand-in for CameraX's androidx.camera.core.impl.CameraCaptureCallback.
package recorder;

public class SurfaceUpdateListener {
}

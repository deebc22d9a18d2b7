// Stand-in for CameraX imagecapture's TakePictureRequest (callback executor and listener).
package capture;

import cameraext.CaptureListener;
import java.util.concurrent.Executor;

public class CaptureRequest {
    public Executor callbackExecutor;
    public CaptureListener listener;
}

// Stand-in for CameraX's CameraCaptureSessionCompat.CaptureCallbackExecutorWrapper (a = the wrapped framework callback).
package r;

import android.hardware.camera2.CameraCaptureSession;

public class o_2 extends M.p {
    public final CameraCaptureSession.CaptureCallback a;

    public o_2(CameraCaptureSession.CaptureCallback a) {
        this.a = a;
    }
}

// Stand-in for CameraX's androidx.camera.camera2.internal.compat.CameraCaptureSessionCompat: only its
// CaptureCallbackExecutorWrapper (mWrappedCallback = the wrapped framework callback).
package androidx.camera.camera2.internal.compat;

import android.hardware.camera2.CameraCaptureSession;

public final class CameraCaptureSessionCompat {
    public static class CaptureCallbackExecutorWrapper extends M.p {
        public final CameraCaptureSession.CaptureCallback mWrappedCallback;

        public CaptureCallbackExecutorWrapper(CameraCaptureSession.CaptureCallback wrappedCallback) {
            this.mWrappedCallback = wrappedCallback;
        }
    }
}

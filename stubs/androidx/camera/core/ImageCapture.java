// Stand-in for CameraX's androidx.camera.core.ImageCapture: its output file options, and takePicture(OutputFileOptions,
// Executor, OnImageSavedCallback). No camera here: the callback gets ERROR_CAMERA_CLOSED.
package androidx.camera.core;

import java.io.File;
import java.util.concurrent.Executor;

public class ImageCapture {
    public void takePicture(OutputFileOptions outputFileOptions, Executor executor, OnImageSavedCallback callback) {
        executor.execute(() -> callback.onError(new ImageCaptureException(3, "Camera is closed.", null)));
    }

    public interface OnImageSavedCallback {
        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileOptions {
        private final File file;

        public OutputFileOptions(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }
    }
}

// Stand-in for CameraX's androidx.camera.core.ImageCapture: only its output file options.
package androidx.camera.core;

import java.io.File;

public class ImageCapture {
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

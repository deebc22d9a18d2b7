// Stand-in for CameraX's androidx.camera.core.ImageCapture.OutputFileOptions.
package G;

import java.io.File;

public class E_2 {
    public final File file;

    public E_2(File file) {
        this.file = file;
    }
}

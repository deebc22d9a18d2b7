// Stand-in for CameraX's androidx.camera.core.processing.concurrent.DualSurfaceProcessor: its GL renderer and released flag.
package processing.dual;

import androidx.camera.core.processing.OpenGlRenderer;

public class DualSurfaceProcessor {
    public final OpenGlRenderer glRenderer = new OpenGlRenderer();
    public boolean released;
}

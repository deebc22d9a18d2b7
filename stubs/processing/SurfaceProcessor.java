// Stand-in for CameraX's androidx.camera.core.processing.DefaultSurfaceProcessor: its GL renderer and released flag.
package processing;

import androidx.camera.core.processing.OpenGlRenderer;

public class SurfaceProcessor {
    public final OpenGlRenderer glRenderer = new OpenGlRenderer();
    public boolean released;
}

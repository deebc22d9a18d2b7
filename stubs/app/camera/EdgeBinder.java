// Stand-in for CameraX's androidx.camera.core.processing.SurfaceProcessorNode: the per-output binding its task runs (TaskRunnable id 10).
package app.camera;

import java.util.LinkedHashMap;
import java.util.Map;
import processing.OutputSurface;

public class EdgeBinder {
    public final Map<Object, Object> outputs = new LinkedHashMap<>();

    public void bindOutput(OutputSurface input, Map.Entry<?, ?> output) {
        outputs.put(output.getKey(), input);
    }
}

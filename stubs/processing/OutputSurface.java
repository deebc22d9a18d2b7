// Stand-in for CameraX's androidx.camera.core.processing.SurfaceEdge.
package processing;

public class OutputSurface {
}

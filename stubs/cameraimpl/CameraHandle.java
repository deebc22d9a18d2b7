// Stand-in for a CameraX camera handle with its surface registry (DispatchRunnable case 21; class not identified).
package cameraimpl;

import cameraext.SurfaceRegistry;

public class CameraHandle {
    public final SurfaceRegistry registry = new SurfaceRegistry();
}

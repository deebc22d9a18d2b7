// Stand-in for a CameraX surface attachment map (DispatchRunnable case 21; class not identified).
package cameraext;

import java.util.HashMap;

public class SurfaceRegistry {
    public final Object lock = new Object();
    public final Object attachments = new HashMap<Object, Object>();
}

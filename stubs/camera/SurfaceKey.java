// Stand-in for a CameraX surface key compared by id (DispatchRunnable case 21; class not identified).
package camera;

public class SurfaceKey {
    public final String id;

    public SurfaceKey(String id) {
        this.id = id;
    }
}

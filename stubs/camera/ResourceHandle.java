// Stand-in for a CameraX releasable resource handle (DispatchRunnable case 11; class not identified).
package camera;

public interface ResourceHandle {
    void release();
}

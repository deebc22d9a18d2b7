// Stand-in for a CameraX camera-control host (DispatchRunnable case 23; class not identified).
package cameraimpl;

public interface CameraControlHost {
    Control control();

    interface Control {
        void submit(ControlRequest request);
    }
}

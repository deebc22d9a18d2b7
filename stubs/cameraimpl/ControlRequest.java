// Stand-in for a CameraX camera-control request (DispatchRunnable case 23; class not identified).
package cameraimpl;

public class ControlRequest {
}

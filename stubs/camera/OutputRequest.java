// Stand-in for a CameraX output request handed to a consumer (DispatchRunnable case 12; class not identified).
package camera;

public class OutputRequest {
}

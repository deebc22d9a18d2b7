// Stand-in for a CameraX preview request handed to a consumer (DispatchRunnable case 9; class not identified).
package preview;

public class PreviewRequest {
}

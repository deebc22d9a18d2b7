// Stand-in for CameraX's ImageCapture.OutputFileResults.
package output;

public class SavedOutput {
}

// Stand-in for CameraX imagecapture's in-flight TakePictureRequest state.
package capture;

import java.util.concurrent.CompletableFuture;

public class PendingCapture {
    public boolean aborted;
    public CaptureRequest request;
    public final CompletableFuture<Object> captureFuture = new CompletableFuture<>();
    public boolean completed;

    public void markCompleted() {
        completed = true;
    }
}

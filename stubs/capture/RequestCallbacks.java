// Stand-in for CameraX imagecapture's RequestWithCallback (its request id and pending capture).
package capture;

public class RequestCallbacks {
    public int requestId;
    public PendingCapture pending;
}

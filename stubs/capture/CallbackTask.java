// Stand-in for CameraX imagecapture's task delivering a result to the request's callback (an R8-merged lambda class).
package capture;

public class CallbackTask implements Runnable {
    public final CaptureRequest request;
    public final Object result;
    public final int kind;

    public CallbackTask(CaptureRequest request, Object result, int kind) {
        this.request = request;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}

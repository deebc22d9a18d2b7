// Stand-in for CameraX EncoderImpl's task that calls a user callback on its executor (an R8-merged lambda class).
package encoder;

public class CallbackTask implements Runnable {
    public final EncoderCallback callback;
    public final int kind;

    public CallbackTask(EncoderCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}

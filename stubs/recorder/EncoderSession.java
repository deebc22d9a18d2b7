// Stand-in for CameraX's androidx.camera.video.VideoEncoderSession: the fields its configure path sets.
package recorder;

import java.util.concurrent.Executor;

public class EncoderSession {
    /**
     * Integer 0 here; VideoEncoderSession starts in its NOT_INITIALIZED enum state.
     */
    public Object state = 0;
    public Object surfaceRequest;
    public Object readyFuture;
    public Object releasedFuture;
    public final Object encoderFactory;
    public final Executor sequentialExecutor;
    public final Executor executor;

    public EncoderSession(Object encoderFactory, Executor sequentialExecutor, Executor executor) {
        this.encoderFactory = encoderFactory;
        this.sequentialExecutor = sequentialExecutor;
        this.executor = executor;
    }
}

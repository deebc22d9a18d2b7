// Stand-in for CameraX's androidx.camera.video.Recorder: the state and collaborators its posted tasks touch (TaskRunnable id 15, IntTaskRunnable kind 7). No recording happens here.
package app.camera.quality;

import encoder.EncoderSettings;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import recorder.EncoderSession;

public class VideoRecorder {
    public int state;
    public Object pendingStop;
    public boolean stopRequested;
    public RecordingRecord pendingRequest;
    public RetryTask retryTask;
    public Future<?> startFuture;
    public Object codecInput;
    public EncoderSession encoderSession;
    public Object encoderFactory;
    public final Executor sequentialExecutor = Executors.newSingleThreadExecutor();
    public final Executor executor = sequentialExecutor;
    public Object mediaSpecSource;
    public Object videoCapabilities;
    public boolean dataSpaceQuirkEnabled;
    public EncoderSettings videoEncoderConfig;

    /** Current value of an observable source (Recorder.getObservableData). */
    public static Object latestValue(Object source) {
        // Returns the source itself, not the current value that Recorder fetches from the
        // observable.
        return source;
    }

    public static void releaseEncoder(Object encoder) {
        if (encoder instanceof encoder.CodecEncoder) ((encoder.CodecEncoder) encoder).release();
    }

    public boolean isRecordingIdle() {
        return pendingRequest == null;
    }

    public void completeRequest(RecordingRecord request, int error, Throwable cause) {
        request.completed = true;
        if (pendingRequest == request) pendingRequest = null;
    }

    public void release(Boolean errorOccurred) {
        state = 0;
    }

    public static final class RecordingRecord {
        public boolean completed;
    }

    public static final class RetryTask {
        public boolean cancelled;
        public Future<?> future;
    }
}

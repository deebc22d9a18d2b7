// Stand-in for CameraX Recorder's surface-request task holder (an R8-merged lambda holder).
package recorder;

import app.camera.quality.VideoRecorder;

public class SurfaceRequestHandler {
    public final VideoRecorder recorder;

    public SurfaceRequestHandler(VideoRecorder recorder) {
        this.recorder = recorder;
    }
}

// Stand-in for CameraX's androidx.camera.core.SurfaceRequest: the fields the recorder's surface task reads.
package core;

import java.util.concurrent.CompletableFuture;

public class VideoSurfaceRequest {
    public final Surface surface = new Surface();
    public Object dynamicRange;
    public Object resolution;
    public Object expectedFrameRateRange;

    public static final class Surface {
        public final CompletableFuture<Object> future = new CompletableFuture<>();
    }
}

// Stand-in for CameraX's androidx.camera.core.impl.DeferrableSurface (termination future and use counts).
package cameraimpl;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class DeferredSurface {
    public static final AtomicInteger usedCount = new AtomicInteger();
    public static final AtomicInteger totalCount = new AtomicInteger();

    public final Future<Object> terminationFuture = new CompletableFuture<>();
    public final Object lock = new Object();
    public Boolean closed = Boolean.FALSE;
    public int useCount;

    /**
     * Logs straight to android.util.Log, skipping CameraX Logger's level check.
     */
    public void logCounts(int used, int total, String message) {
        android.util.Log.d("DeferrableSurface", message + "[total_surfaces=" + total + ", used_surfaces=" + used + "]");
    }
}

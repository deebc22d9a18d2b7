// Stand-in for WebRTC's org.webrtc.EglRenderer: the two listener-latch tasks (synthetic lambdas f and b) the merged code calls.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class EglRenderer {
    public final List<Object> frameListeners = new ArrayList<>();

    public interface FrameListener {
    }

    public interface RenderListener {
    }

    /** Removes a frame listener, then releases the waiting caller. */
    public static void f(EglRenderer renderer, CountDownLatch latch, FrameListener listener) {
        renderer.frameListeners.remove(listener);
        latch.countDown();
    }

    /** Removes a render listener, then releases the waiting caller. */
    public static void b(EglRenderer renderer, CountDownLatch latch, RenderListener listener) {
        renderer.frameListeners.remove(listener);
        latch.countDown();
    }
}

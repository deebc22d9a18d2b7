// Stand-in for CameraX camera-pipe's camera session (closed once, releasing its owner's resource).
package session;

import java.util.concurrent.atomic.AtomicReference;

public class CameraSession {
    public final Object lock = new Object();
    public boolean closed;
    public final Owner owner = new Owner();

    public static final class Owner {
        public final AtomicReference<Object> releaseRef = new AtomicReference<>();
    }
}

// Stand-in for CameraX camera-pipe's camera-ID flow source ("PipePresenceSrc").
package pipe;

import java.util.concurrent.atomic.AtomicBoolean;

public class PipePresenceSource {
    public final Object collecting = new AtomicBoolean(false);
    public Object collectionJob;
}

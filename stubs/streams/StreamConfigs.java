// Stand-in for CameraX's androidx.camera.core.impl.SurfaceConfig (its create factory).
package streams;

import camera.StreamConfig;
import camera.StreamSize;
import camera.StreamType;

public final class StreamConfigs {
    public final StreamType type;
    public final StreamSize size;
    public final StreamConfig option;

    private StreamConfigs(StreamType type, StreamSize size, StreamConfig option) {
        this.type = type;
        this.size = size;
        this.option = option;
    }

    public static StreamConfigs create(StreamType type, StreamSize size, StreamConfig option) {
        return new StreamConfigs(type, size, option);
    }
}

// Stand-in for CameraX imagecapture's TakePictureManager (its in-flight requests).
package capture;

import java.util.ArrayList;
import java.util.List;

public class CaptureQueue {
    public final List<Object> inFlight = new ArrayList<>();
}

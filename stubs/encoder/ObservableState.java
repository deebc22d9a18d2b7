// Stand-in for CameraX's androidx.camera.core.impl.StateObservable: observers with their executors and the current value.
package encoder;

import cameracore.StateObserver;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class ObservableState {
    public final Map<StateObserver, Executor> observers = new HashMap<>();
    public Object value;
}

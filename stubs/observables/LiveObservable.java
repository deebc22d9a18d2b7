// Stand-in for CameraX's androidx.camera.core.impl.LiveDataObservable (its LiveData).
package observables;

public class LiveObservable {
    public final Object liveData = new androidx.lifecycle.LiveData();
}

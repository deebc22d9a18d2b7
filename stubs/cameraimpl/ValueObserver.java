// Stand-in for CameraX's androidx.camera.core.impl.Observable.Observer.
package cameraimpl;

public interface ValueObserver {
    void onNewData(Object value);

    void onError(Throwable t);
}

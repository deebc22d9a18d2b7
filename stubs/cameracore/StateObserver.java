// Stand-in for CameraX's androidx.camera.core.impl.Observable.Observer.
package cameracore;

public interface StateObserver {
    void onNewData(Object value);

    void onError(Throwable t);
}

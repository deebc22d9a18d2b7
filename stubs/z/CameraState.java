// Stand-in for the state of an unidentified CameraX camera2-pipe controller (see app.camera.CameraController),
// under the name the code calls: its value and the last event applied.
package z;

public final class CameraState {
    public final Object value;
    public final Object lastEvent;

    public CameraState(Object value, Object lastEvent) {
        this.value = value;
        this.lastEvent = lastEvent;
    }
}

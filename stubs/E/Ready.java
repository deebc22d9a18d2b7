// Stand-in for an event of an unidentified CameraX camera2-pipe controller (see app.camera.CameraController),
// under the name the code calls.
package E;

public final class Ready implements Event {
    public final Object value;

    public Ready(Object value) {
        this.value = value;
    }
}

// Stand-in for an event of an unidentified CameraX camera2-pipe controller (see app.camera.CameraController),
// under the name the code calls.
package E;

public final class Error implements Event {
    public final Object value;

    public Error(Object value) {
        this.value = value;
    }
}

// Stand-in for the events of an unidentified CameraX camera2-pipe controller (see app.camera.CameraController),
// under the name the code calls.
package E;

public interface Event {
}

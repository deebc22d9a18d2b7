// Stand-in for an event of an unidentified CameraX camera2-pipe controller (see app.camera.CameraController),
// under the name the code calls.
package E;

public final class Cleared implements Event {
    public static final Cleared INSTANCE = new Cleared();

    private Cleared() {
    }
}

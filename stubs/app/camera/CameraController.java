// Stand-in for a CameraX camera2-pipe controller state machine (not identified), as the camera fragments name
// it: its current state, the events applied to it (E.Ready, E.Error, E.Cleared) and its suspending step.
package app.camera;

import E.Cleared;
import E.Event;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import z.CameraState;

public class CameraController {
    public CameraState state = new CameraState(null, null);

    /** Applies an event: Cleared drops the state's value, the others keep it. */
    public static void apply(CameraController controller, Event event) {
        synchronized (controller) {
            Object value = event instanceof Cleared ? null : controller.state.value;
            controller.state = new CameraState(value, event);
        }
    }

    /** One step of the controller's loop; the stand-in has nothing to wait for. */
    public Object process(ContinuationImpl continuation) {
        return Unit.INSTANCE;
    }
}

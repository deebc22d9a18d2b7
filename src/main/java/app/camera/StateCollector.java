package app.camera;

import E.Cleared;
import E.Error;
import E.Event;
import E.Ready;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.FlowCollector;
import z.CameraState;

public final class StateCollector implements FlowCollector {
    public final int kind;
    public final CameraController controller;

    public StateCollector(CameraController cameraController, int i) {
        this.kind = i;
        this.controller = cameraController;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0:
                Event event = (Event) obj;
                CameraController cameraController = this.controller;
                CameraState cameraState = cameraController.state;
                // A Ready or Error event is applied only if its value matches the controller's
                // current state value. A mismatch throws IllegalStateException. Events of any
                // other type are dropped without being applied.
                if (event instanceof Ready) {
                    if (!((Ready) event).value.equals(cameraState.value)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    CameraController.apply(cameraController, event);
                } else if (event instanceof Error) {
                    if (!Intrinsics.areEqual(((Error) event).value, cameraState.value)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    CameraController.apply(cameraController, event);
                }
                return Unit.INSTANCE;
            default:
                // Every emission applies Cleared, whatever value was emitted.
                CameraController.apply(this.controller, Cleared.INSTANCE);
                return Unit.INSTANCE;
        }
    }
}

// Stand-in for CameraX's androidx.camera.core.impl.Timebase.
package cameracore;

public enum TimebaseKind {
    UPTIME,
    REALTIME
}

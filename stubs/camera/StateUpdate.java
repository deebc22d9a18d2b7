// Stand-in for a CameraX state update (DispatchRunnable case 13; class not identified).
package camera;

public class StateUpdate {
}

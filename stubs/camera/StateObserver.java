// Stand-in for a CameraX state observer (DispatchRunnable case 13; class not identified).
package camera;

public interface StateObserver {
    void update(StateUpdate update);
}

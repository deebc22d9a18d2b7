// Stand-in for a CameraX camera-pipe-integration type (not identified) that says whether a custom operating mode applies.
package app.mode;

public interface ModeHolder {
    boolean isEnabled();
}

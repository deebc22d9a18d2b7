// Stand-in for a CameraX camera-pipe releasable resource.
package release;

public interface Releasable {
    void release();
}

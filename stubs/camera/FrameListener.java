// Stand-in for a frame-count callback (IntTaskRunnable else branch; library class not identified).
package camera;

public interface FrameListener {
    void onFrame(int frame);
}

// Stand-in for CameraX androidx.camera.core.ImageAnalysisAbstractAnalyzer: u = mIsAttached,
// e = mOutputImageRotationEnabled, b = mRelativeRotation.
package G;

public abstract class X_2 {
    public volatile boolean u;
    public volatile boolean e;
    public volatile int b;
}

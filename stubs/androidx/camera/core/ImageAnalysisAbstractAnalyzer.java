// Stand-in for CameraX androidx.camera.core.ImageAnalysisAbstractAnalyzer: the attached flag, the
// output-rotation switch and the relative rotation that its analyze step reads.
package androidx.camera.core;

public abstract class ImageAnalysisAbstractAnalyzer {
    public volatile boolean mIsAttached;
    public volatile boolean mOutputImageRotationEnabled;
    public volatile int mRelativeRotation;
}

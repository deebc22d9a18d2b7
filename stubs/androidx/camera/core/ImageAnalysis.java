// Stand-in for CameraX androidx.camera.core.ImageAnalysis: only its Analyzer (analyze).
package androidx.camera.core;

public final class ImageAnalysis {
    public interface Analyzer {
        void analyze(ImageProxy image);
    }
}

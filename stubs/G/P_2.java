// Stand-in for CameraX androidx.camera.core.ImageAnalysis.Analyzer (a = analyze), under the name the code calls.
package G;

public interface P_2 {
    void a(m0_2 image);
}

// Stand-in for CameraX androidx.camera.core.impl.CameraInfoInternal, under the name the code calls.
package M;

public interface C_2 extends androidx.camera.core.impl.CameraInfoInternal {

    /** getSupportedDynamicRanges. */
    default java.util.Set b() {
        return java.util.Collections.emptySet();
    }

    /** getSupportedResolutions(format). */
    default java.util.List R(int format) {
        return java.util.Collections.emptyList();
    }
}

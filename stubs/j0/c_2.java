// Stand-in for CameraX video's encoder profile table, under the name the code calls: g lazily maps each
// androidx.camera.core.DynamicRange to its j0.e_2 profiles (none are known on this host).
package j0;

import java.util.Collections;
import java.util.Map;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class c_2 {
    public static final Lazy<Map<androidx.camera.core.DynamicRange, e_2>> g = LazyKt.lazy(() -> Collections.emptyMap());

    private c_2() {
    }
}

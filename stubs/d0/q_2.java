// Stand-in for CameraX video's supported-qualities result (the dynamic ranges and each quality's size), under the
// name the code calls; the no-argument form is the empty result.
package d0;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class q_2 {
    public final Set dynamicRanges;
    public final Map qualitySizes;

    public q_2() {
        this(Collections.emptySet(), Collections.emptyMap());
    }

    public q_2(Set dynamicRanges, Map qualitySizes) {
        this.dynamicRanges = dynamicRanges;
        this.qualitySizes = qualitySizes;
    }
}

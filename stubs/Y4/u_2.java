// Stand-in for kotlin.collections.EmptyMap (field a = the empty map), under the name the code reads.
package Y4;

import java.util.Map;

public final class u_2 {
    public static final Map a = kotlin.collections.MapsKt.emptyMap();

    private u_2() {
    }
}

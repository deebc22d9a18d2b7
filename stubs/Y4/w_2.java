// Stand-in for kotlin.collections.MapsKt (T = mapOf), under the name the code calls.
package Y4;

import java.util.Map;

public final class w_2 {
    private w_2() {
    }

    @SafeVarargs
    public static <K, V> Map<K, V> T(kotlin.Pair<? extends K, ? extends V>... pairs) {
        return kotlin.collections.MapsKt.mapOf(pairs);
    }
}

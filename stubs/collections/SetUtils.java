// Stand-in for kotlin.collections.SetsKt (setOf), under the name the code calls.
package collections;

import java.util.Set;

public final class SetUtils {
    private SetUtils() {
    }

    public static <T> Set<T> setOf(T[] elements) {
        return kotlin.collections.SetsKt.setOf(elements);
    }
}

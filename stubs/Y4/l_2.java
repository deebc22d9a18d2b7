// Stand-in for kotlin.collections.CollectionsKt (T = listOf), under the name the code calls.
package Y4;

import java.util.List;

public final class l_2 {
    private l_2() {
    }

    @SafeVarargs
    public static <T> List<T> T(T... elements) {
        return kotlin.collections.CollectionsKt.listOf(elements);
    }
}

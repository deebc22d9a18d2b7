// Stand-in for kotlin.collections.CollectionsKt.sort (natural order), under the name the code calls.
package common;

import java.util.List;

public final class CharUtils {
    private CharUtils() {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void sort(List list) {
        kotlin.collections.CollectionsKt.sort(list);
    }
}

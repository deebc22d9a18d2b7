// Stand-in for kotlin.collections.CollectionsKt, under the names the code calls.
package Y4;

import java.util.Comparator;
import java.util.List;

public final class k_2 {
    private k_2() {
    }

    public static <T> List<T> t0(Iterable<? extends T> items, Comparator<? super T> comparator) {
        return kotlin.collections.CollectionsKt.sortedWith(items, comparator);
    }

    /** w0 = toList. */
    public static <T> List<T> w0(Iterable<? extends T> items) {
        return kotlin.collections.CollectionsKt.toList(items);
    }

    /** CollectionsKt.intersect. */
    public static <T> java.util.Set<T> l0(Iterable<? extends T> items, Iterable<? extends T> other) {
        return kotlin.collections.CollectionsKt.intersect(items, other);
    }

    /** CollectionsKt.toCollection. */
    public static <T, C extends java.util.Collection<? super T>> C v0(Iterable<? extends T> items, C destination) {
        return kotlin.collections.CollectionsKt.toCollection(items, destination);
    }
}

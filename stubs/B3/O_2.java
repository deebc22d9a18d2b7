// Stand-in for com.google.common.collect.ImmutableList (Guava) statics under the names the code calls: n = of(element),
// k = copyOf(collection), b = the empty list iterator.
package B3;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

public final class O_2 {
    public static final H_2<Object> b = new H_2<Object>(ImmutableList.of().listIterator()) {
    };

    private O_2() {
    }

    public static <E> ImmutableList<E> n(E element) {
        return ImmutableList.of(element);
    }

    public static <E> ImmutableList<E> k(Collection<? extends E> elements) {
        return ImmutableList.copyOf(elements);
    }
}

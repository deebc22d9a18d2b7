// Stand-in for Guava's com.google.common.collect.ImmutableList (an unmodifiable copy of a list).
package collect;

import com.google.common.collect.ImmutableList;
import java.util.AbstractList;
import java.util.Collection;

public final class FrozenList extends AbstractList<Object> {
    private final ImmutableList<Object> items;

    private FrozenList(ImmutableList<Object> items) {
        this.items = items;
    }

    public static FrozenList copyOf(Collection<?> items) {
        return new FrozenList(ImmutableList.copyOf(items));
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}

// Stand-in for Guava's com.google.common.collect.ImmutableList.Builder (handing on to it).
package collect;

import com.google.common.collect.ImmutableList;

public class ListBuilder {
    private final ImmutableList.Builder<Object> builder = ImmutableList.builder();

    public ListBuilder add(Object element) {
        builder.add(element);
        return this;
    }

    public ImmutableList<Object> build() {
        return builder.build();
    }
}

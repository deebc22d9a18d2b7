// Stand-in for com.google.common.collect.RegularImmutableList (Guava): e = the empty immutable list.
package B3;

import java.util.AbstractList;

public final class m0_2 extends AbstractList<Object> {
    public static final m0_2 e = new m0_2();

    private m0_2() {
    }

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Index: " + index);
    }

    @Override
    public int size() {
        return 0;
    }
}

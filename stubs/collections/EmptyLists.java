// Stand-in for kotlin.collections.EmptyList, under the name the code reads (INSTANCE = the empty list).
package collections;

import java.util.List;

public final class EmptyLists {
    public static final List INSTANCE = kotlin.collections.CollectionsKt.emptyList();

    private EmptyLists() {
    }
}

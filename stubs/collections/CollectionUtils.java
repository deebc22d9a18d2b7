// Stand-in for kotlin.collections.CollectionsKt.joinToString$default, under the name the code calls.
package collections;

import kotlin.jvm.functions.Function1;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** The mask marks the arguments left at their defaults: bit 1 prefix "", bit 2 postfix "", bit 3 no transform. */
    public static String joinToString(Iterable<?> items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1 transform, int mask) {
        return kotlin.collections.CollectionsKt.joinToString(items, separator,
            (mask & 2) != 0 || prefix == null ? "" : prefix,
            (mask & 4) != 0 || postfix == null ? "" : postfix,
            -1, "...", (mask & 8) != 0 ? null : transform);
    }
}

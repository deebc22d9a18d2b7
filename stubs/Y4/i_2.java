// Stand-in for kotlin.collections.ArraysKt (toSet, joinToString with its default-mask form), under the names the code calls.
package Y4;

import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class i_2 {
    private i_2() {
    }

    public static <T> Set<T> Y(T[] array) {
        return ArraysKt.toSet(array);
    }

    /** {@code array.joinToString(separator, transform = transform)}; mask 30 leaves prefix, postfix, limit and truncated at their defaults. */
    public static <T> String T(T[] array, CharSequence separator, Function1<? super T, ? extends CharSequence> transform, int mask) {
        return ArraysKt.joinToString(array, separator, "", "", -1, "...", transform);
    }

    /** {@code bytes.joinToString(separator, transform = transform)}; mask 30 as in T. */
    public static String S(byte[] array, CharSequence separator, Function1<? super Byte, ? extends CharSequence> transform, int mask) {
        return ArraysKt.joinToString(array, separator, "", "", -1, "...", transform);
    }
}

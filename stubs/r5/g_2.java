// Stand-in for kotlin.text.StringsKt (c0 = trim, R = isBlank), under the names the code calls; others add members.
package r5;

import kotlin.text.StringsKt;

public final class g_2 {
    private g_2() {
    }

    public static CharSequence c0(CharSequence value) {
        return StringsKt.trim(value);
    }

    public static boolean R(CharSequence value) {
        return StringsKt.isBlank(value);
    }

    /** Y = split on string delimiters (no limit, case-sensitive). */
    public static java.util.List<String> Y(CharSequence value, String[] delimiters) {
        return StringsKt.split(value, delimiters, false, 0);
    }

    /** X = split on char delimiters (no limit, case-sensitive). */
    public static java.util.List<String> X(CharSequence value, char[] delimiters) {
        return StringsKt.split(value, delimiters, false, 0);
    }

    /** M = contains. */
    public static boolean M(CharSequence value, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(value, other, ignoreCase);
    }

    /** b0 = take(n) (argument order as the code calls it). */
    public static String b0(int n, String value) {
        return StringsKt.take(value, n);
    }

    /**
     * {@code value.indexOf(c, startIndex = 1)}: mask 4 leaves ignoreCase at its default, and the start index the
     * outline folds in is 1 (the caller searches past a leading '/').
     */
    public static int Q(CharSequence value, int mask, char c) {
        return StringsKt.indexOf(value, c, 1, false);
    }
}

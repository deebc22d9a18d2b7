// Stand-in for kotlin.text.CharsKt (I = equals(char, char, ignoreCase)), under the name the code calls.
package P;

public final class r_2 {
    private r_2() {
    }

    public static boolean I(char c, char other, boolean ignoreCase) {
        return kotlin.text.CharsKt.equals(c, other, ignoreCase);
    }

    /** CharsKt.checkRadix: the radix itself, if it is in 2..36. */
    public static int x(int radix) {
        return kotlin.text.CharsKt.checkRadix(radix);
    }

    /** Preconditions.checkState. */
    public static void z(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}

// Stand-in for kotlin.text.CharsKt (I = equals(char, char, ignoreCase)), under the name the code calls.
package P;

public final class r_2 {
    private r_2() {
    }

    public static boolean I(char c, char other, boolean ignoreCase) {
        return kotlin.text.CharsKt.equals(c, other, ignoreCase);
    }
}

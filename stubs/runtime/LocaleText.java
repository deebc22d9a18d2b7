// Stand-in for an R8-outlined string concatenation of Kotlin toString code.
package runtime;

public final class LocaleText {
    private LocaleText() {
    }

    public static String format(String a, Object b, String c) {
        return a + b + c;
    }
}

// Stand-in for kotlin.text.StringsKt.toLongOrNull, under the name the code calls.
package text;

public final class NumberParser {
    private NumberParser() {
    }

    public static Long toLongOrNull(String value) {
        return kotlin.text.StringsKt.toLongOrNull(value);
    }
}

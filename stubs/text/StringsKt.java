// Stand-in for kotlin.text.StringsKt (trim), under the name the code calls.
package text;

public final class StringsKt {
    private StringsKt() {
    }

    public static CharSequence trim(CharSequence value) {
        return kotlin.text.StringsKt.trim(value);
    }
}

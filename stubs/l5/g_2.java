// Stand-in for R8-outlined Kotlin helpers (kotlin.jvm.internal.Intrinsics checks and string concatenation) gathered in one class.
package l5;

import java.util.Locale;

public final class g_2 {
    private g_2() {
    }

    /** {@code value.lowercase(locale)}; the other arguments are the names the null checks report. */
    public static String j(Locale locale, String localeName, String value, Locale sameLocale, String expression) {
        return value.toLowerCase(sameLocale);
    }

    public static String i(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    public static String g(String a, Object b, String c) {
        return a + b + c;
    }

    /** {@code a + b} */
    public static String f(String a, String b) {
        return a + b;
    }
}

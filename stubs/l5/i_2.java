// Stand-in for kotlin.jvm.internal.Intrinsics (e = checkNotNullParameter), under the name the code calls.
package l5;

public final class i_2 {
    private i_2() {
    }

    public static void e(Object value, String paramName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, paramName);
    }
}

// Stand-in for kotlin.jvm.internal.Intrinsics, under the name the code calls; same as runtime.KotlinIntrinsics.
package intrinsics;

public final class KotlinIntrinsics {
    private KotlinIntrinsics() {
    }

    public static boolean areEqual(Object first, Object second) {
        return runtime.KotlinIntrinsics.areEqual(first, second);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        runtime.KotlinIntrinsics.checkNotNullExpressionValue(value, expression);
    }
}

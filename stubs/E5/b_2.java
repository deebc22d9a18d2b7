// Stand-in for kotlin.math.MathKt (roundToInt), under the name the code calls.
package E5;

public final class b_2 {
    private b_2() {
    }

    public static int G(double value) {
        return kotlin.math.MathKt.roundToInt(value);
    }
}

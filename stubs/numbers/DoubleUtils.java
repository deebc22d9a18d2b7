// Stand-in for Guava's com.google.common.math.DoubleUtils (package-private there):
// isFinite and getSignificand (the 52 fraction bits plus the implicit leading 1 of a normal value;
// a subnormal value's fraction shifted to the same scale).
package numbers;

public final class DoubleUtils {
    private DoubleUtils() {
    }

    public static boolean isFinite(double d) {
        return Math.getExponent(d) <= Double.MAX_EXPONENT;
    }

    public static long getSignificand(double d) {
        long fraction = Double.doubleToRawLongBits(d) & 0xfffffffffffffL;
        return Math.getExponent(d) == Double.MIN_EXPONENT - 1 ? fraction << 1 : fraction | 0x10000000000000L;
    }
}

/*
 * Answers bit-level questions about doubles: whether a value is a whole number, whether it is a
 * power of two, and the ceiling of its base-2 logarithm. It reads the unbiased exponent from
 * Math.getExponent and the significand bits from DoubleUtils. log2Ceiling uses isPowerOfTwo to
 * decide between the exponent and the exponent plus one, and recurses once for subnormal input.
 */
package app.math;

import com.google.common.base.Preconditions;

import numbers.DoubleUtils;

import java.math.RoundingMode;

public abstract class DoubleMathUtil {
    public static final int ZERO;

    static {
        ZERO = 0;
        Math.log(2.0d);
    }

    public static boolean isMathematicalInteger(double d) {
        if (DoubleUtils.isFinite(d)) {
            // Zero is accepted first. Otherwise the value is whole when 52 minus the significand's
            // trailing zero count is no greater than the unbiased exponent, which places the
            // lowest set bit at or above the 2^0 position. Infinities and NaN fall through to
            // false.
            return d == 0.0d || 52 - Long.numberOfTrailingZeros(DoubleUtils.getSignificand(d)) <= Math.getExponent(d);
        }
        return false;
    }

    public static boolean isPowerOfTwo(double d) {
        return d > 0.0d && DoubleUtils.isFinite(d) && (DoubleUtils.getSignificand(d) & (DoubleUtils.getSignificand(d) - 1)) == 0;
    }

    public static int log2Ceiling(double d) {
        RoundingMode mode = RoundingMode.CEILING;
        boolean increment = false;
        // Zero, negatives, NaN and infinities throw IllegalArgumentException before any bit is
        // read.
        Preconditions.checkArgument(d > 0.0d && DoubleUtils.isFinite(d), "x must be positive and finite");
        int exponent = Math.getExponent(d);
        // Math.getExponent returns -1023 for subnormals, so only normal values take the switch
        // path.
        if (Math.getExponent(d) >= -1022) {
            switch (mode) {
                case UNNECESSARY:
                    Preconditions.checkState(isPowerOfTwo(d));
                    break;
                case FLOOR:
                    break;
                case CEILING:
                    // The mode is fixed at CEILING. For 5.0 the exponent is 2 and 5 is not a power
                    // of two, giving 3. For 8.0 the exponent 3 is returned unchanged.
                    increment = !isPowerOfTwo(d);
                    break;
                case DOWN:
                    if (exponent < 0) {
                        increment = true;
                    }
                    increment &= !isPowerOfTwo(d);
                    break;
                case UP:
                    if (exponent >= 0) {
                        increment = true;
                    }
                    increment &= !isPowerOfTwo(d);
                    break;
                case HALF_EVEN:
                case HALF_UP:
                case HALF_DOWN: {
                    // Significand scaled into [1, 2).
                    double normalized = Double.longBitsToDouble(Double.doubleToRawLongBits(d) & 0xfffffffffffffL | 0x3ff0000000000000L);
                    if (normalized * normalized > 2.0d) {
                        increment = true;
                    }
                    break;
                }
                default:
                    throw new AssertionError();
            }
            return increment ? exponent + 1 : exponent;
        }
        // Subnormal: scale up by 2^52 and compensate.
        return log2Ceiling(4.503599627370496E15d * d) - 52;
    }
}

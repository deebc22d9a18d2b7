/*
 * Checks log2Ceiling, isPowerOfTwo and isMathematicalInteger against hand-picked doubles,
 * including subnormals, zero, negatives, infinity and NaN.
 */
package app.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoubleMathUtilTest {
    @Test
    public void log2CeilingGivesTheValuesItsCommentNames() {
        // 4 < 5 <= 8 gives 3, while an exact power such as 4 gives its own exponent with no
        // rounding up.
        assertEquals(3, DoubleMathUtil.log2Ceiling(5.0));
        assertEquals(2, DoubleMathUtil.log2Ceiling(4.0));
        // 0.75 lies between 2^-1 and 2^0, so it rounds up to 0.
        assertEquals(0, DoubleMathUtil.log2Ceiling(0.75));
        assertEquals(0, DoubleMathUtil.log2Ceiling(1.0));
        assertEquals(-1, DoubleMathUtil.log2Ceiling(0.5));
        // Double.MIN_VALUE is 2^-1074, so three times it lies between 2^-1073 and 2^-1072 and
        // rounds up to -1072.
        assertEquals(-1072, DoubleMathUtil.log2Ceiling(Double.MIN_VALUE * 3));
    }

    @Test
    public void powersOfTwoAreThoseWithASingleSignificandBit() {
        assertTrue(DoubleMathUtil.isPowerOfTwo(1.0));
        assertTrue(DoubleMathUtil.isPowerOfTwo(4.0));
        assertTrue(DoubleMathUtil.isPowerOfTwo(0.5));
        // The smallest subnormal still counts as a power of two.
        assertTrue(DoubleMathUtil.isPowerOfTwo(Double.MIN_VALUE));
        assertFalse(DoubleMathUtil.isPowerOfTwo(6.0));
        assertFalse(DoubleMathUtil.isPowerOfTwo(0.0));
        assertFalse(DoubleMathUtil.isPowerOfTwo(-4.0));
        assertFalse(DoubleMathUtil.isPowerOfTwo(Double.POSITIVE_INFINITY));
    }

    @Test
    public void mathematicalIntegersHaveNoFractionBits() {
        assertTrue(DoubleMathUtil.isMathematicalInteger(0.0));
        assertTrue(DoubleMathUtil.isMathematicalInteger(-3.0));
        // 1e300 passes because every double above 2^52 has no fraction bits.
        assertTrue(DoubleMathUtil.isMathematicalInteger(1e300));
        assertFalse(DoubleMathUtil.isMathematicalInteger(0.5));
        assertFalse(DoubleMathUtil.isMathematicalInteger(2.25));
        // MIN_VALUE is a nonzero fraction, and NaN is not an integer.
        assertFalse(DoubleMathUtil.isMathematicalInteger(Double.MIN_VALUE));
        assertFalse(DoubleMathUtil.isMathematicalInteger(Double.NaN));
    }

    @Test(expected = IllegalArgumentException.class)
    public void log2CeilingRefusesZero() {
        // Zero has no logarithm, so it is refused with IllegalArgumentException.
        DoubleMathUtil.log2Ceiling(0.0);
    }
}

package app.fenrerix.nativecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallTaskRemovedUtilsTest {
    @Test
    public void labelsAreTrimmedBoundedAndFreeOfControlCharacters() {
        assertEquals("Pixel 9", CallTaskRemovedUtils.cleanLabel("  Pixel 9 "));
        assertNull(CallTaskRemovedUtils.cleanLabel("   "));
        assertNull(CallTaskRemovedUtils.cleanLabel("a\u0007b"));
        assertEquals(128, CallTaskRemovedUtils.cleanLabel("x".repeat(128)).length());
        assertNull(CallTaskRemovedUtils.cleanLabel("x".repeat(129)));
    }

    @Test
    public void taskIdsAreExactly43Base64UrlCharacters() {
        assertTrue(CallTaskRemovedUtils.taskIdPattern.matches("A".repeat(42) + "_"));
        assertFalse(CallTaskRemovedUtils.taskIdPattern.matches("A".repeat(42)));
        assertFalse(CallTaskRemovedUtils.taskIdPattern.matches("A".repeat(42) + "="));
    }
}

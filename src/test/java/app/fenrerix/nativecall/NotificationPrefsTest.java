/*
 * Checks NotificationPrefs against Flutter's shared prefs file, where each switch is stored under
 * a flutter.-prefixed key. One test turns switches off one after another, so each assertion still
 * sees every earlier switch off. The other test feeds isExpired a null, a non-number, and times in
 * seconds and in milliseconds.
 */
package app.fenrerix.nativecall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Mode 0 is MODE_PRIVATE; each call returns a fresh editor, and the callers commit at once so
     * the next read sees the value.
     */
    private SharedPreferences.Editor prefs() {
        return context.getSharedPreferences("FlutterSharedPreferences", 0).edit();
    }

    @Test
    public void categoriesFollowTheirGroupSwitchAndCriticalOnesIgnoreTheMasterSwitch() {
        assertTrue(NotificationPrefs.isNotificationEnabled(context, "incoming_call"));

        prefs().putBoolean("flutter.notification_calls_enabled", false).commit();
        // The category is matched after trimming and ignoring case, and call_missed falls under
        // the same calls switch.
        assertFalse(NotificationPrefs.isNotificationEnabled(context, " Incoming_Call "));
        assertFalse(NotificationPrefs.isNotificationEnabled(context, "call_missed"));
        assertTrue(NotificationPrefs.isNotificationEnabled(context, "chat_message"));

        prefs().putBoolean("flutter.notification_promotions_enabled", false).commit();
        // ad_banner falls under the promotions switch, while news_digest stays enabled with it
        // off.
        assertFalse(NotificationPrefs.isNotificationEnabled(context, "ad_banner"));
        assertTrue(NotificationPrefs.isNotificationEnabled(context, "news_digest"));
        // Anything unmatched is a system alert.
        prefs().putBoolean("flutter.notification_system_alerts_enabled", false).commit();
        assertFalse(NotificationPrefs.isNotificationEnabled(context, "unknown_kind"));

        // With the master switch off, chat messages go off too, but DEVICE_SECURITY stays on as a
        // critical category.
        prefs().putBoolean("flutter.notif_enabled", false).commit();
        assertFalse(NotificationPrefs.isNotificationEnabled(context, "chat_message"));
        assertTrue(NotificationPrefs.isNotificationEnabled(context, "DEVICE_SECURITY"));
    }

    @Test
    public void expiryTakesSecondsOrMillisecondsAndNeverExpiresUnreadableValues() {
        assertFalse(NotificationPrefs.isExpired(null));
        assertFalse(NotificationPrefs.isExpired("soon"));
        // Seconds in the past, milliseconds in the past.
        assertTrue(NotificationPrefs.isExpired("1700000000"));
        assertTrue(NotificationPrefs.isExpired("1700000000000"));
        // One hour ahead, given in milliseconds and then divided down to seconds; both forms must
        // read as not yet expired.
        long inAnHour = System.currentTimeMillis() + 3_600_000L;
        assertFalse(NotificationPrefs.isExpired(Long.toString(inAnHour)));
        assertFalse(NotificationPrefs.isExpired(Long.toString(inAnHour / 1000)));
    }
}

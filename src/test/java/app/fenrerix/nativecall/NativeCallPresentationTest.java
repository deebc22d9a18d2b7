/*
 * Drives NativeCallHelper.presentNotification with maps of push fields, then checks Robolectric's
 * NotificationManager: channel, title, text and the flags of what was posted. It also checks the
 * suppression decision and reason in the returned result. Repeating a push within a test exposes
 * the duplicate handling. For the foreground case, the test writes the runtime prefs flags itself
 * after setProcessForeground.
 */
package app.fenrerix.nativecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push presentation through NativeCallHelper.presentNotification, with the app in the background. */
@RunWith(RobolectricTestRunner.class)
public class NativeCallPresentationTest {
    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Pairs consecutive arguments as key then value, keeping insertion order; the argument count
     * must be even.
     */
    private static Map<String, String> data(String... keyValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Asserts exactly one active notification under the expected id; callers pass the hashCode of
     * the conversation or call id.
     */
    private Notification onlyNotification(int id) {
        StatusBarNotification[] active = manager.getActiveNotifications();
        assertEquals(1, active.length);
        assertEquals(id, active[0].getId());
        return active[0].getNotification();
    }

    /**
     * String.valueOf turns a missing extra into the text "null", so a missing title fails the
     * comparison instead of throwing.
     */
    private static String text(Notification notification, String key) {
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void serverTemplateSuppliesTitleAndBodyOfASystemAlert() {
        // Only the template id is sent, and the asserted title and body come from that template; a
        // system_alert lands on the system-alert channel.
        FenrerixNotificationPresentationResult result = NativeCallHelper.presentNotification(app, "huawei",
            data("eventType", "system_alert", "eventId", "alert-1", "templateId", "update_required"));

        assertTrue(result.notificationDisplayed);
        Notification posted = manager.getActiveNotifications()[0].getNotification();
        assertEquals("fenrerix_system_alerts_v2", posted.getChannelId());
        assertEquals("Update required", text(posted, Notification.EXTRA_TITLE));
        assertEquals("Update the app to keep using it.", text(posted, Notification.EXTRA_TEXT));
    }

    @Test
    public void aRedeliveredMessageIsADuplicateAndPostedOnce() {
        Map<String, String> message = data("eventType", "message", "messageId", "m-1", "senderName", "Bob",
            "conversationId", "room-1");

        // Both calls pass the same map and so the same message id. The second posts nothing and is
        // reported as duplicate_event, leaving the first notification as the only active one.
        FenrerixNotificationPresentationResult first = NativeCallHelper.presentNotification(app, "huawei", message);
        FenrerixNotificationPresentationResult again = NativeCallHelper.presentNotification(app, "huawei", message);

        assertTrue(first.notificationDisplayed);
        Notification posted = onlyNotification("room-1".hashCode());
        assertEquals("fenrerix_messages_v5", posted.getChannelId());
        assertEquals("Bob", text(posted, Notification.EXTRA_TITLE));
        // The push carries a sender name but no text, and the body is the generic line.
        assertEquals("You have a new message", text(posted, Notification.EXTRA_TEXT));
        assertFalse(again.notificationDisplayed);
        assertTrue(again.suppressionDecision);
        assertEquals("duplicate_event", again.suppressionReason);
    }

    @Test
    public void aMessageForTheOpenConversationIsLeftToTheApp() {
        // Both the process foreground flag and the two activity flags in the runtime prefs are set
        // before presenting a message for room-1.
        NativeCallHelper.setProcessForeground(app, true);
        app.getSharedPreferences("fenrerix_native_push_runtime", Context.MODE_PRIVATE).edit()
            .putBoolean("activity_resumed", true).putBoolean("activity_visible", true).commit();

        FenrerixNotificationPresentationResult result = NativeCallHelper.presentNotification(app, "huawei",
            data("eventType", "message", "messageId", "m-2", "conversationId", "room-1"));

        assertFalse(result.notificationDisplayed);
        assertTrue(result.suppressionDecision);
        assertEquals("foreground_message_handled_in_app", result.suppressionReason);
        assertEquals(0, manager.getActiveNotifications().length);
        // Leaving the foreground clears the activity flags with it.
        assertFalse(NativeCallHelper.setProcessForeground(app, false).activityResumed);
    }

    @Test
    public void incomingCallRingsAsAnInsistentCallNotificationOnTheCallChannel() {
        // Both callType and call_type are sent, with differing values; expiresAt is one minute
        // ahead, so the call lies in the future.
        FenrerixNotificationPresentationResult result = NativeCallHelper.presentNotification(app, "huawei",
            data("type", "incoming_call", "callId", "call-3", "callerName", "Dan", "callType", "video",
                "call_type", "VIDEO", "expiresAt", String.valueOf(System.currentTimeMillis() + 60_000L)));

        assertTrue(result.notificationDisplayed);
        // A displayed call still reports a reason, one saying chat suppression did not apply.
        assertEquals("incoming_call_not_chat_suppressed", result.suppressionReason);
        Notification posted = onlyNotification("call-3".hashCode());
        assertEquals("fenrerix_incoming_calls_v10", posted.getChannelId());
        // The verified camelCase "video" wins over the raw "VIDEO" alias.
        assertTrue(posted.extras.getBoolean(Notification.EXTRA_CALL_IS_VIDEO));
        // FLAG_INSISTENT is checked as a bit because other flags may be set on the call
        // notification too.
        assertNotEquals(0, posted.flags & Notification.FLAG_INSISTENT);
    }

    @Test
    public void aCallTheUserSuppressedIsNotShownAndStaysClaimed() {
        // The call is suppressed before any push arrives. The first push posts nothing, and the
        // second is a duplicate_event, so the first was still recorded as handled.
        NativeCallHelper.suppressCallNotification(app, "call-9");
        Map<String, String> call = data("type", "incoming_call", "callId", "call-9", "callerName", "Eve",
            "expiresAt", String.valueOf(System.currentTimeMillis() + 60_000L));

        FenrerixNotificationPresentationResult first = NativeCallHelper.presentNotification(app, "huawei", call);
        FenrerixNotificationPresentationResult again = NativeCallHelper.presentNotification(app, "huawei", call);

        assertFalse(first.notificationDisplayed);
        assertEquals(0, manager.getActiveNotifications().length);
        assertEquals("duplicate_event", again.suppressionReason);
    }
}

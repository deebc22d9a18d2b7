/*
 * Checks that a chat push reaching the Huawei messaging service is recorded per room in a private
 * preferences file, and that the native push method handler's conversation cancel clears that
 * record again. Both tests write the selected push provider into Flutter's shared preferences
 * before building the service, since recording depends on it: a Huawei selection records the push,
 * an FCM selection records nothing.
 */
package app.fenrerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.fenrerix.nativecall.NativePushMethodHandler;

import com.huawei.hms.push.RemoteMessage;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Huawei pushes reaching the service, and the chat bookkeeping Dart clears on the huawei_push channel. */
@RunWith(RobolectricTestRunner.class)
public class FenrerixHuaweiMessagingServiceTest {
    /**
     * Minimal chat payload with one room and one message id, so the set recorded for that room
     * should hold exactly that id.
     */
    private static Map<String, String> chatMessage() {
        Map<String, String> data = new HashMap<>();
        data.put("eventType", "chat_message");
        data.put("roomId", "room-42");
        data.put("messageId", "msg-1");
        return data;
    }

    private static SharedPreferences chatIds() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("fenrerix_huawei_chat_notifications", Context.MODE_PRIVATE);
    }

    /**
     * Writes under the "flutter." prefixed key and uses commit, so the value is on disk before the
     * service is created and reads it.
     */
    private static void selectProvider(String provider) {
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString("flutter.push_selected_provider", provider).commit();
    }

    @Test
    public void aChatPushIsRecordedForItsRoomUntilDartClearsTheConversation() {
        // The value is capitalised and has a trailing space, yet the push is still expected to be
        // recorded, so the service's provider check accepts this form of huawei.
        selectProvider("Huawei ");
        FenrerixHuaweiMessagingService service = Robolectric.buildService(FenrerixHuaweiMessagingService.class).create().get();

        service.onMessageReceived(new RemoteMessage(chatMessage(), null));

        Map<String, ?> rooms = chatIds().getAll();
        assertEquals(1, rooms.size());
        // Only the number of keys is checked, not the key itself; the single entry's value is the
        // set of message ids for the room.
        assertEquals(Collections.singleton("msg-1"), (Set<?>) rooms.values().iterator().next());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).create().get();
        // error and notImplemented throw, so any reply other than success fails the test; success
        // ignores its result.
        new NativePushMethodHandler(activity, 4).onMethodCall(
            new MethodCall("cancelConversationNotifications", Collections.singletonMap("roomId", "room-42")),
            new MethodChannel.Result() {
                @Override public void success(Object result) { }
                @Override public void error(String code, String message, Object details) { throw new AssertionError(code); }
                @Override public void notImplemented() { throw new AssertionError(); }
            });
        // The channel finds the room under the same key the service wrote.
        assertTrue(chatIds().getAll().isEmpty());
    }

    @Test
    public void aPushForAnUnselectedProviderIsNotRecorded() {
        selectProvider("fcm");
        FenrerixHuaweiMessagingService service = Robolectric.buildService(FenrerixHuaweiMessagingService.class).create().get();

        service.onMessageReceived(new RemoteMessage(chatMessage(), null));

        assertTrue(chatIds().getAll().isEmpty());
    }
}

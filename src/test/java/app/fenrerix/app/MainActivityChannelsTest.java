/*
 * Starts MainActivity under Robolectric, looks up the handler it registered for a channel name and
 * invokes it directly with a MethodCall and a recording Reply. Every call goes through the call
 * helper, which fails unless the handler answers exactly once. The launch payload comes from the
 * starting intent's extras. Pending native call actions are seeded into shared preferences and
 * read back through the same channel.
 */
package app.fenrerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import app.fenrerix.nativecall.NativeCallHelper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MainActivity with the channel handlers Dart talks to (huawei_push, native call host; the device channels are in DeviceChannelsTest). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityChannelsTest {
    /** Dart's side of one method call: the single reply it gets. */
    static final class Reply implements MethodChannel.Result {
        Object value;
        String errorCode;
        boolean notImplemented;
        /**
         * Counts answers of every kind, so a handler that replies twice or not at all is caught by
         * call.
         */
        int replies;

        @Override
        public void success(Object result) {
            value = result;
            replies++;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            replies++;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            replies++;
        }
    }

    /**
     * The handler runs on this thread and the single reply is asserted before returning. A handler
     * that answered later would still show 0 replies here and fail.
     */
    private static Reply call(MethodChannel.MethodCallHandler handler, String method, Map<String, Object> args) {
        Reply reply = new Reply();
        handler.onMethodCall(new MethodCall(method, args), reply);
        assertEquals(1, reply.replies);
        return reply;
    }

    /**
     * Pairs alternate key and value: args("actionId", "act-1") gives {actionId=act-1}. An odd
     * count throws on the missing value, and a non-String key fails the cast.
     */
    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The handler that MainActivity registered on a channel, as Dart reaches it. */
    private static MethodChannel.MethodCallHandler channel(MainActivity activity, String name) {
        return (MethodChannel.MethodCallHandler) activity.getFlutterEngine().getDartExecutor().handler(name);
    }

    /**
     * Only create() is driven; the intent passed here is the one whose extras the launch-payload
     * tests read back.
     */
    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).create().get();
    }

    @Test
    public void aTappedNotificationThatStartedTheAppIsHandedToDartOnce() {
        // An ordinary message payload for room-9, placed in the notification_payload extra of the
        // starting intent.
        Intent intent = new Intent().putExtra("notification_payload", "{\"eventType\":\"message\",\"roomId\":\"room-9\"}");
        MainActivity activity = start(intent);
        MethodChannel.MethodCallHandler push = channel(activity, "app.fenrerix.app/huawei_push");

        Map<?, ?> launch = (Map<?, ?>) call(push, "getLaunchNotification", null).value;
        assertEquals("room-9", launch.get("roomId"));
        // The payload is consumed by the first read.
        assertNull(call(push, "getLaunchNotification", null).value);
    }

    @Test
    public void aCallEventTapIsNotALaunchNotification() {
        // The extra is present, but a payload typed call_incoming is answered with null.
        MainActivity activity = start(new Intent().putExtra("notification_payload", "{\"type\":\"call_incoming\"}"));

        assertNull(call(channel(activity, "app.fenrerix.app/huawei_push"), "getLaunchNotification", null).value);
    }

    @Test
    public void aReleasedNativeActionLeavesTheQueue() {
        MainActivity activity = start(new Intent());
        // commit() writes synchronously, so the queued action is stored before the handler's first
        // read. The queue is a JSON array of actions keyed by native_action_id.
        activity.getSharedPreferences("fenrerix_native_call_actions_v1", Context.MODE_PRIVATE).edit()
            .putString("pending_native_call_actions", "[{\"native_action_id\":\"act-1\",\"roomId\":\"room-1\"}]")
            .commit();
        MethodChannel.MethodCallHandler push = channel(activity, "app.fenrerix.app/huawei_push");

        Map<?, ?> action = (Map<?, ?>) call(push, "getLaunchNotification", null).value;
        assertEquals("act-1", action.get("native_action_id"));
        // Release matches on actionId only: a different id answers false and leaves act-1 queued,
        // and the matching id answers true.
        assertFalse((Boolean) call(push, "releaseLaunchNotification", args("actionId", "other")).value);
        assertTrue((Boolean) call(push, "releaseLaunchNotification", args("actionId", "act-1")).value);

        // Released, the action is not handed out again.
        assertNull(NativeCallHelper.takePendingNativeAction(activity));
        assertNull(call(push, "getLaunchNotification", null).value);
    }

}

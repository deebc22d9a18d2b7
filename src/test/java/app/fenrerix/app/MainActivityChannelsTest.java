package app.fenrerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import app.fenrerix.nativecall.NativeCallHelper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/** MainActivity with the channel handlers Dart talks to (huawei_push, call_audio, native call host). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityChannelsTest {
    /** Dart's side of one method call: the single reply it gets. */
    static final class Reply implements MethodChannel.Result {
        Object value;
        String errorCode;
        boolean notImplemented;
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

    private static Reply call(MethodChannel.MethodCallHandler handler, String method, Map<String, Object> args) {
        Reply reply = new Reply();
        handler.onMethodCall(new MethodCall(method, args), reply);
        assertEquals(1, reply.replies);
        return reply;
    }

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

    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).create().get();
    }

    @Test
    public void aTappedNotificationThatStartedTheAppIsHandedToDartOnce() {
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
        MainActivity activity = start(new Intent().putExtra("notification_payload", "{\"type\":\"call_incoming\"}"));

        assertNull(call(channel(activity, "app.fenrerix.app/huawei_push"), "getLaunchNotification", null).value);
    }

    @Test
    public void aReleasedNativeActionLeavesTheQueue() {
        MainActivity activity = start(new Intent());
        activity.getSharedPreferences("fenrerix_native_call_actions_v1", Context.MODE_PRIVATE).edit()
            .putString("pending_native_call_actions", "[{\"native_action_id\":\"act-1\",\"roomId\":\"room-1\"}]")
            .commit();
        MethodChannel.MethodCallHandler push = channel(activity, "app.fenrerix.app/huawei_push");

        Map<?, ?> action = (Map<?, ?>) call(push, "getLaunchNotification", null).value;
        assertEquals("act-1", action.get("native_action_id"));
        assertFalse((Boolean) call(push, "releaseLaunchNotification", args("actionId", "other")).value);
        assertTrue((Boolean) call(push, "releaseLaunchNotification", args("actionId", "act-1")).value);

        // Released, the action is not handed out again.
        assertNull(NativeCallHelper.takePendingNativeAction(activity));
        assertNull(call(push, "getLaunchNotification", null).value);
    }

    @Test
    public void callAudioEntersCommunicationModeAndReleaseRestoresTheMode() {
        MainActivity activity = start(new Intent());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setMode(AudioManager.MODE_NORMAL);
        MethodChannel.MethodCallHandler callAudio = channel(activity, "app.fenrerix.app/call_audio");

        Map<?, ?> prepared = (Map<?, ?>) call(callAudio, "prepare", args("isVideo", false, "ownedByCallSession", true)).value;
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, prepared.get("mode"));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertEquals(true, prepared.get("focusGranted"));

        assertEquals("INVALID_AUDIO_ROUTE", call(callAudio, "setRoute", args("route", "bluetooth")).errorCode);

        Map<?, ?> released = (Map<?, ?>) call(callAudio, "release", null).value;
        assertEquals(AudioManager.MODE_NORMAL, released.get("mode"));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertEquals(false, released.get("focusGranted"));
    }

    @Test
    public void theNativeCallContractRejectsOtherVersionsAndUnknownCalls() {
        MainActivity activity = start(new Intent());
        MethodChannel.MethodCallHandler host = channel(activity, "app.fenrerix.app/native_call");

        assertEquals("NATIVE_CALL_CONTRACT_MISMATCH", call(host, "getCurrentNativeCall", args("contractVersion", 2)).errorCode);
        assertNull(call(host, "getCurrentNativeCall", args("contractVersion", 1)).value);
        assertEquals(false, call(host, "endCall", args("contractVersion", 1, "callEventId", "nope")).value);
        assertEquals("NATIVE_CALL_PAYLOAD_INVALID",
            call(host, "presentIncomingCall", args("contractVersion", 1, "call", args("id", "x"))).errorCode);
    }

    @Test
    public void theCallForegroundServiceStartsOnlyForAResumedActivityAndReportsItsState() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).create().start().resume().get();
        MethodChannel.MethodCallHandler foreground = channel(activity, "app.fenrerix.app/active_call_foreground");
        ShadowApplication app = Shadows.shadowOf((Application) activity.getApplicationContext());

        assertEquals("CALL_FGS_PERMISSION_REQUIRED", call(foreground, "start", args("isVideo", false)).errorCode);
        app.grantPermissions(Manifest.permission.RECORD_AUDIO);

        Reply start = new Reply();
        foreground.onMethodCall(new MethodCall("start", args("isVideo", false, "directCallId", " call-5 ")), start);
        // The reply waits for the service to reach the foreground.
        assertEquals(0, start.replies);
        Intent started = app.getNextStartedService();
        assertEquals("app.fenrerix.app.action.START_ACTIVE_CALL", started.getAction());
        assertEquals("call-5", started.getStringExtra("direct_call_id"));

        Robolectric.buildService(FenrerixActiveCallForegroundService.class, started).create().startCommand(0, 1);
        assertEquals(1, start.replies);
        assertEquals(true, start.value);
        Map<?, ?> state = (Map<?, ?>) call(foreground, "getState", null).value;
        assertEquals(true, state.get("running"));
        assertEquals("call-5", state.get("directCallId"));

        assertEquals(true, call(foreground, "stop", null).value);
        assertEquals(false, ((Map<?, ?>) call(foreground, "getState", null).value).get("running"));

        activity.onPause();
        assertEquals("CALL_FGS_FOREGROUND_REQUIRED", call(foreground, "start", args("isVideo", false)).errorCode);
    }
}

/*
 * Robolectric tests of the app's start, in three parts. The first checks what FenrerixApplication
 * sets up: notification channels, a packaged ringtone and the recorded push provider. The second
 * drives MainActivity through its lifecycle and checks its Dart channels and the lifecycle reports
 * and notification taps it sends to Dart. The third checks that the owner-test broadcast receiver
 * leaves the native-call state empty. The activity tests read what reached Dart from the
 * DartExecutor's record of sent calls, filtered by channel name and method, so each expectation
 * depends on the order in which the activity sent those calls.
 */
package app.fenrerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The program's start: the application, then MainActivity with every channel Dart talks to. */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {
    /**
     * Channel name used to filter the recorded calls the activity sent to Dart.
     */
    static final String PUSH = "app.fenrerix.app/huawei_push";

    /**
     * Returns the reason argument of each nativePushRuntimeLifecycle call in the order sent, so
     * callers can check the latest entries; other methods on the channel are skipped.
     */
    private static List<String> lifecycleReasons(DartExecutor dart) {
        List<String> reasons = new ArrayList<>();
        for (MethodCall call : dart.callsSentTo(PUSH)) {
            if (call.method.equals("nativePushRuntimeLifecycle")) {
                // The arguments must be a map here; any other type makes the cast throw and the
                // test fail.
                reasons.add((String) ((Map<?, ?>) call.arguments).get("reason"));
            }
        }
        return reasons;
    }

    @Test
    public void theApplicationMakesItsNotificationChannelsAndRecordsThePushSelection() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The runtime environment's application must be the app's own class, or none of its
        // start-up work has run.
        assertTrue(app instanceof FenrerixApplication);

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // At least one channel must exist before any notification is posted, so the application
        // creates them at start.
        assertFalse(notifications.getNotificationChannels().isEmpty());
        // The incoming-call channel rings with the app's own tone, which the package holds.
        Uri ringtone = null;
        // The last channel whose audio usage is ringtone wins; if none has it, the ringtone stays
        // null and opening it below fails the test.
        for (android.app.NotificationChannel channel : notifications.getNotificationChannels()) {
            if (channel.getAudioAttributes() != null
                && channel.getAudioAttributes().getUsage() == android.media.AudioAttributes.USAGE_NOTIFICATION_RINGTONE) {
                ringtone = channel.getSound();
            }
        }
        try (java.io.InputStream tone = app.getContentResolver().openInputStream(ringtone)) {
            // RIFF is the first four bytes of a RIFF container such as WAV, so the channel's sound
            // resolves to real audio in the package.
            assertEquals("RIFF", new String(tone.readNBytes(4), StandardCharsets.US_ASCII));
        }
        // Checks that the application wrote the compiled push provider into Flutter's shared
        // preferences, where Dart reads it under the flutter. prefix.
        assertEquals("huawei", app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .getString("flutter.push_compiled_provider", null));
    }

    @Test
    public void mainActivityAnswersOnEveryChannelAndReportsItsLifecycleToDart() {
        // An empty intent gives the activity no notification payload at launch, so any tap
        // recorded later comes from onNewIntent.
        ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class, new Intent()).create().start().resume();
        MainActivity activity = controller.get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();

        String[] channels = {
            activity.getHuaweiPushChannelName(), activity.getNotificationSettingsChannelName(),
            activity.getApkInstallerChannelName(), activity.getIotBleChannelName(),
            activity.getStoryMediaSaverChannelName(), activity.getStoryVideoSegmenterChannelName(),
            activity.getVideoMetadataChannelName(), activity.getInAppPdfChannelName(),
            activity.getCameraScreenLightChannelName(), activity.getProximityScreenChannelName(),
            activity.getCallAudioChannelName(), activity.getActiveCallForegroundChannelName(),
            activity.getDeviceIntegrityChannelName(), "app.fenrerix.app/native_call",
            "app.fenrerix.app/media_render", "app.fenrerix.app/fast_media_transfer",
        };
        // Each channel must have a handler, and an unknown method must come back not implemented
        // rather than throwing or being answered.
        for (String channel : channels) {
            assertTrue(channel, dart.hasHandler(channel));
            // The native-call host checks its contract version before the method name.
            assertTrue(channel, dart.invokeMethod(channel, "noSuchMethod", Map.of("contractVersion", 1)).notImplemented);
        }
        assertTrue(dart.hasHandler("app.fenrerix.app/native_call_events"));
        assertTrue(dart.hasHandler("app.fenrerix.app/incoming_call_events"));

        // containsAll ignores order and extra entries, since start-up may report more reasons than
        // these two.
        assertTrue(lifecycleReasons(dart).containsAll(List.of("activity_start", "activity_resume")));
        controller.pause().stop();
        List<String> reasons = lifecycleReasons(dart);
        // After pause then stop, the last two reasons must be exactly these, in this order.
        assertEquals(List.of("activity_pause", "activity_stop"), reasons.subList(reasons.size() - 2, reasons.size()));
    }

    @Test
    public void aTappedNotificationReachesDartFromExtrasOrFromTheOpenLink() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).create().start().resume().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();

        // First route: the payload JSON travels as an intent extra.
        activity.onNewIntent(new Intent().putExtra("notification_payload", "{\"roomId\":\"room-1\"}"));
        // Second route: the same kind of JSON, URL-safe base64 with no line breaks or padding,
        // goes in the payload query of an open link.
        String encoded = Base64.encodeToString("{\"roomId\":\"room-2\"}".getBytes(StandardCharsets.UTF_8),
            Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fenrerix://push/open?payload=" + encoded)));

        List<String> rooms = new ArrayList<>();
        for (MethodCall call : dart.callsSentTo(PUSH)) {
            if (call.method.equals("notificationTap")) {
                rooms.add((String) ((Map<?, ?>) call.arguments).get("roomId"));
            }
        }
        // The order is checked as well, so the extra's room comes before the link's room.
        assertEquals(List.of("room-1", "room-2"), rooms);
    }

    @Test
    public void theOwnerTestDriverAcceptsAndIgnoresBroadcasts() {
        Context app = RuntimeEnvironment.getApplication();
        // An explicit intent addressed by class; its action is arbitrary.
        Intent broadcast = new Intent("anything").setClass(app, FenrerixOwnerTestCallDriverReceiver.class);
        // The manifest receiver has no intent filter; as on a device, the explicit broadcast reaches it by its class.
        assertTrue(org.robolectric.Shadows.shadowOf((android.app.Application) app).getRegisteredReceivers().stream()
            .anyMatch(registered -> registered.broadcastReceiver instanceof FenrerixOwnerTestCallDriverReceiver));
        app.sendBroadcast(broadcast);
        // Broadcasts are delivered on the main looper, so it has to be idled before the state is
        // checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The receiver wrote nothing to the native-call state, which shows it ignored the
        // broadcast.
        assertTrue(app.getSharedPreferences("fenrerix_native_call_state_v1", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}

/*
 * Tests the native incoming-call path: a signed call push delivered to the Huawei messaging
 * service, or a call handed over by Dart on the native call channel, becomes a stored call record,
 * a ringing notification, a timeout alarm with a backup job, a queued receipt and events on the
 * call event channel. Pushes are built as string maps and signed through the EC key shadow, and
 * unsigned, altered or expired ones never ring. Terminal pushes, the alarm and the backup job each
 * move the record to a final state, and a missed-call notification replaces the ringing one for
 * calls that ran out. Each test runs logged in with Huawei selected as push provider.
 */
package app.fenrerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import app.fenrerix.nativecall.CallEventStreamHandler;
import app.fenrerix.nativecall.CallState;
import app.fenrerix.nativecall.IncomingCallNotifier;
import app.fenrerix.nativecall.NativeCallHandler;
import app.fenrerix.nativecall.NativeCallRecord;
import app.fenrerix.nativecall.NativeIncomingCallCoordinatorResult;
import app.fenrerix.nativecall.PendingNativeReceipt;
import app.fenrerix.nativecall.PushReceiptManager;
import app.fenrerix.testhost.AndroidKeyStoreHost;
import app.fenrerix.testhost.ShadowCallNotificationManager;
import app.fenrerix.testhost.ShadowEcKeys;

import com.huawei.hms.push.RemoteMessage;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** An incoming call from its push (or Dart's call) to the ringing notification, its timeout and its events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowEcKeys.class, ShadowCallNotificationManager.class})
public class IncomingCallTest {
    // Sent as the deliveryBinding of every push and passed to every record saved by hand, so
    // pushes and saved records carry the same value.
    static final String BINDING = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
    static final String NATIVE_CALL = "app.fenrerix.app/native_call";
    static final String CALL_EVENTS = "app.fenrerix.app/native_call_events";
    private Application app;
    private NotificationManager notifications;
    private long now;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        now = System.currentTimeMillis();
        // Huawei is selected because the service handles pushes only for the selected provider.
        AndroidKeyStoreHost.logIn(app);
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString("flutter.push_selected_provider", "huawei").commit();
    }

    // Unsigned call payload: the event id is "evt-" plus the call id, which record() relies on to
    // look the call up; issuedAt is now and expiresAt comes from the caller.
    private Map<String, String> push(String eventType, String callId, long expiresAt) {
        Map<String, String> push = new LinkedHashMap<>();
        push.put("eventType", eventType);
        push.put("callEventId", "evt-" + callId);
        push.put("callId", callId);
        push.put("roomId", "room-1");
        push.put("callerId", "caller-1");
        push.put("callerName", "Alice");
        push.put("callType", "video");
        push.put("issuedAt", String.valueOf(now));
        push.put("expiresAt", String.valueOf(expiresAt));
        push.put("deliveryBinding", BINDING);
        return push;
    }

    // Signs a payload that expires one minute from now; any field changed after signing no longer
    // matches the signature.
    private Map<String, String> signed(String eventType, String callId) throws Exception {
        return ShadowEcKeys.sign(push(eventType, callId, now + 60_000L));
    }

    // A new service for each push, as each HMS delivery would get; idling the main looper lets
    // work posted to it finish before the assertions.
    private void deliver(Map<String, String> data) {
        Robolectric.buildService(FenrerixHuaweiMessagingService.class).create().get()
            .onMessageReceived(new RemoteMessage(data, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Listens with contract version 1, the only version the channel serves; the returned object
    // collects events as they arrive.
    private DartExecutor.Events listenForCallEvents() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("contractVersion", 1);
        return activity.getFlutterEngine().getDartExecutor().listen(CALL_EVENTS, args);
    }

    private NativeCallRecord record(String callId) {
        return IncomingCallNotifier.getCallState(app, "evt-" + callId, callId);
    }

    // Throws IndexOutOfBoundsException if no event has arrived yet.
    private Map<?, ?> lastEvent(DartExecutor.Events events) {
        return (Map<?, ?>) events.events.get(events.events.size() - 1);
    }

    // Joins every FenrerixPush log line containing the event name, one per line, so the decision
    // reasons can be searched as text.
    private static String logged(String event) {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FenrerixPush")) {
            if (item.msg.contains(event)) lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }

    @Test
    public void aSignedCallPushRingsAsAFullScreenCallStyleNotification() throws Exception {
        DartExecutor.Events events = listenForCallEvents();

        deliver(signed("call_incoming", "call-1"));

        NativeCallRecord ringing = record("call-1");
        assertEquals(CallState.RINGING, ringing.status);
        assertEquals("huawei", ringing.provider);
        StatusBarNotification[] shown = notifications.getActiveNotifications();
        assertEquals(1, shown.length);
        // The notification id is the call id's hashCode.
        assertEquals("call-1".hashCode(), shown[0].getId());
        Notification call = shown[0].getNotification();
        assertEquals("fenrerix_incoming_calls_v10", call.getChannelId());
        // Open, full-screen and Answer start the call screen; Decline goes to the action receiver.
        assertEquals(FenrerixCallActionActivity.class.getName(), shadowOf(call.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(FenrerixCallActionActivity.class.getName(), shadowOf(call.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        Intent answer = shadowOf(call.extras.getParcelable(Notification.EXTRA_ANSWER_INTENT, PendingIntent.class)).getSavedIntent();
        assertEquals("answer", answer.getStringExtra("notification_action"));
        Intent decline = shadowOf(call.extras.getParcelable(Notification.EXTRA_DECLINE_INTENT, PendingIntent.class)).getSavedIntent();
        assertEquals(FenrerixCallActionReceiver.class.getName(), decline.getComponent().getClassName());
        // The ring timeout: an alarm at the call's expiry and a backup job.
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // The alarm is set exactly at the record's expiry, one minute after the push was issued.
        assertEquals(ringing.expiresAt, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
        // The backup job's id is the call id's hashCode XOR 0x5a4d3c2d; the timeout test below
        // looks up the same id to see it cancelled.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob("call-1".hashCode() ^ 0x5a4d3c2d));
        // The ringing receipt is queued for the provider; the last entry in the queue is the one
        // checked.
        List<PendingNativeReceipt> receipts = PushReceiptManager.loadPendingReceipts(app, "huawei");
        assertEquals("ringing", receipts.get(receipts.size() - 1).payload.getString("receiptType"));
        Map<?, ?> event = lastEvent(events);
        assertEquals(1, event.get("contractVersion"));
        // occurredAt arrives boxed as a Long.
        assertTrue(event.get("occurredAt") instanceof Long);
        assertEquals("ringing", event.get("type"));
        assertEquals("evt-call-1", event.get("callEventId"));
        assertEquals("ringing", event.get("status"));
    }

    @Test
    public void unsignedBadlySignedAndExpiredCallPushesAreRejected() throws Exception {
        deliver(push("call_incoming", "call-1", now + 60_000L));
        // Signed first and altered afterwards, so the signature no longer covers the payload.
        Map<String, String> forged = signed("call_incoming", "call-2");
        forged.put("callerName", "Mallory");
        deliver(forged);
        // Properly signed, but expiresAt is one millisecond in the past and issuedAt a minute
        // back.
        Map<String, String> expired = push("call_incoming", "call-3", now - 1L);
        expired.put("issuedAt", String.valueOf(now - 60_000L));
        deliver(ShadowEcKeys.sign(expired));

        assertEquals(0, notifications.getActiveNotifications().length);
        assertNull(IncomingCallNotifier.getActiveCall(app));
        // Each rejection logs its reason on the decision line; one push per reason is expected to
        // show up.
        String decisions = logged("push.incoming.decision");
        assertTrue(decisions, decisions.contains("native_verifier_signature_version_missing"));
        assertTrue(decisions, decisions.contains("native_verifier_signature_invalid"));
        assertTrue(decisions, decisions.contains("native_verifier_expired"));
    }

    @Test
    public void terminalCallPushesEndTheRingingCallAndAMissedOneIsShown() throws Exception {
        DartExecutor.Events events = listenForCallEvents();
        deliver(signed("call_incoming", "call-1"));
        deliver(signed("call_incoming", "call-2"));

        deliver(signed("call_declined", "call-1"));
        assertEquals(CallState.DECLINED, record("call-1").status);
        assertEquals("declined", lastEvent(events).get("type"));
        // call-2 is still ringing when its missed push arrives; a missed push ends it as TIMEOUT,
        // the same state the alarm gives.
        deliver(signed("call_missed", "call-2"));

        assertEquals(CallState.TIMEOUT, record("call-2").status);
        assertEquals("timeout", lastEvent(events).get("type"));
        assertEquals("evt-call-2", lastEvent(events).get("callEventId"));
        // Both ringing notifications and their alarms are gone; the missed call is shown.
        StatusBarNotification[] shown = notifications.getActiveNotifications();
        assertEquals(1, shown.length);
        assertEquals("fenrerix_missed_calls_v4", shown[0].getNotification().getChannelId());
        // No alarm is left, so both calls' timeout alarms were cancelled.
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void theRingTimeoutAlarmMovesARingingCallToTimeoutAndShowsAMissedCall() throws Exception {
        DartExecutor.Events events = listenForCallEvents();
        deliver(signed("call_incoming", "call-1"));

        // Fires the ring-timeout alarm's PendingIntent directly instead of advancing the clock,
        // then idles the main looper to run what it starts.
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CallState.TIMEOUT, record("call-1").status);
        assertEquals("timeout", lastEvent(events).get("type"));
        StatusBarNotification[] shown = notifications.getActiveNotifications();
        assertEquals(1, shown.length);
        Notification missed = shown[0].getNotification();
        assertEquals("fenrerix_missed_calls_v4", missed.getChannelId());
        // The missed-call text is built from the callerName in the push.
        assertEquals("Missed call from Alice", String.valueOf(missed.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertNull(app.getSystemService(JobScheduler.class).getPendingJob("call-1".hashCode() ^ 0x5a4d3c2d));
    }

    @Test
    public void theBackupJobTimesOutACallWhoseAlarmDidNotFire() throws Exception {
        // A ringing call already past its expiry, saved straight into the call state preferences
        // with no alarm set, as if the alarm never fired.
        IncomingCallNotifier.saveCallState(app.getSharedPreferences("fenrerix_native_call_state_v1", Context.MODE_PRIVATE),
            new NativeCallRecord("evt-call-1", "call-1", "room-1", "caller-1", "Alice", "audio", false, CallState.RINGING,
                now - 60_000L, now - 60_000L, now - 60_000L, now - 1L, "huawei", BINDING, "", "", "digest"), true);

        FenrerixNativeCallTimeoutBackupJobService job =
            Robolectric.buildService(FenrerixNativeCallTimeoutBackupJobService.class).create().get();
        // Started with null parameters; a true result means the work carries on after onStartJob
        // returns.
        assertTrue(job.onStartJob(null));
        // The job works on its own thread and hands the timeout to the main thread.
        for (int i = 0; i < 100 && record("call-1").status != CallState.TIMEOUT; i++) {
            // Up to 100 rounds 50 ms apart (five seconds), idling the main looper each time so the
            // handed-over timeout can run.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(CallState.TIMEOUT, record("call-1").status);
        assertEquals("fenrerix_missed_calls_v4", notifications.getActiveNotifications()[0].getNotification().getChannelId());
    }

    // contractVersion 1 is put first; a later pair with the same key replaces it.
    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("contractVersion", 1);
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    @Test
    public void dartPresentsReadsAndEndsACallOnTheNativeCallChannel() {
        DartExecutor.Events events = listenForCallEvents();
        DartExecutor dart = Robolectric.buildActivity(MainActivity.class).create().get().getFlutterEngine().getDartExecutor();

        // A call from Dart carries no signature fields and is still presented; its record names
        // websocket as provider, not huawei.
        assertEquals(true, dart.invokeMethod(NATIVE_CALL, "presentIncomingCall", args("eventType", "call_incoming",
            "callEventId", "evt-call-7", "callId", "call-7", "callerName", "Bob", "expiresAt", now + 60_000L)).value);
        Map<?, ?> current = (Map<?, ?>) dart.invokeMethod(NATIVE_CALL, "getCurrentNativeCall", args()).value;
        assertEquals("call-7", current.get("callId"));
        assertEquals("ringing", current.get("status"));
        assertEquals("websocket", current.get("provider"));
        assertEquals(1, notifications.getActiveNotifications().length);

        // The event id is padded with spaces and still matches the call.
        assertEquals(true, dart.invokeMethod(NATIVE_CALL, "endCall", args("callEventId", " evt-call-7 ")).value);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ended", lastEvent(events).get("type"));
        assertEquals("ended", lastEvent(events).get("status"));
        assertNull(dart.invokeMethod(NATIVE_CALL, "getCurrentNativeCall", args()).value);
        assertEquals(0, notifications.getActiveNotifications().length);
        // Ending an unknown call answers false rather than an error.
        assertEquals(false, dart.invokeMethod(NATIVE_CALL, "endCall", args("callEventId", "evt-unknown")).value);
    }

    @Test
    public void dartReadsTheCallDiagnosticsOpensCallSettingsAndClearsTheOwnerTestHistory() {
        DartExecutor dart = Robolectric.buildActivity(MainActivity.class).create().get().getFlutterEngine().getDartExecutor();
        SharedPreferences trace = app.getSharedPreferences("fenrerix_owner_call_trace_v1", Context.MODE_PRIVATE);
        // Two trace keys that the clear call removes and one unrelated key it must leave in place.
        trace.edit().putString("pending_events", "[]").putString("hms_callback_checkpoints", "{}").putString("other", "x").commit();

        Map<?, ?> status = (Map<?, ?>) dart.invokeMethod(NATIVE_CALL, "getPushDiagnosticStatus", args()).value;
        assertEquals(true, status.get("channelExists"));
        assertEquals(true, status.get("fullScreenEligible"));
        // The program's own pinned key, not the tests' key.
        assertEquals("example-call-push-p256-ff9d3c6a6b6612db", status.get("callPushSignatureKeyId"));
        assertNull(status.get("currentCall"));

        assertEquals(true, dart.invokeMethod(NATIVE_CALL, "openCallNotificationSettings", args()).value);
        // Opening settings starts the channel notification settings screen for the incoming-call
        // channel.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("fenrerix_incoming_calls_v10", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        Map<?, ?> history = (Map<?, ?>) dart.invokeMethod(NATIVE_CALL, "getOwnerTestCallDiagnosticHistory", args()).value;
        // With owner testing off the history reports no events, even though pending_events is set.
        assertEquals(false, history.get("ownerTestEnabled"));
        assertTrue(((List<?>) history.get("events")).isEmpty());
        assertEquals(true, dart.invokeMethod(NATIVE_CALL, "clearOwnerTestCallDiagnosticHistory", args()).value);
        // Clearing removed pending_events and hms_callback_checkpoints and kept the unrelated key.
        assertEquals(Collections.singletonMap("other", "x"), trace.getAll());
    }

    @Test
    public void onlyContractVersionOneIsServedOnTheCallChannelsAndACancelledListenerGetsNothing() {
        DartExecutor dart = Robolectric.buildActivity(MainActivity.class).create().get().getFlutterEngine().getDartExecutor();
        Map<String, Object> v2 = Collections.singletonMap("contractVersion", 2);

        assertEquals("NATIVE_CALL_CONTRACT_MISMATCH", dart.invokeMethod(NATIVE_CALL, "getCurrentNativeCall", v2).errorCode);
        // Null arguments carry no contract version and are refused the same way as version 2.
        assertEquals("NATIVE_CALL_CONTRACT_MISMATCH", dart.invokeMethod(NATIVE_CALL, "endCall", null).errorCode);
        assertTrue(dart.invokeMethod(NATIVE_CALL, "unknown", args()).notImplemented);
        // A wrapped or nested call map is not a call.
        assertEquals("NATIVE_CALL_PAYLOAD_INVALID",
            dart.invokeMethod(NATIVE_CALL, "presentIncomingCall", args("call", args("callId", "x"))).errorCode);
        assertEquals("NATIVE_CALL_PAYLOAD_INVALID",
            dart.invokeMethod(NATIVE_CALL, "presentIncomingCall", args("callId", "x", "extra", args())).errorCode);

        // Listening with version 2 yields one error and no events.
        DartExecutor.Events stale = dart.listen(CALL_EVENTS, v2);
        assertEquals(1, stale.errors.size());
        assertTrue(stale.errors.get(0).startsWith("NATIVE_CALL_CONTRACT_MISMATCH"));
        DartExecutor.Events events = dart.listen(CALL_EVENTS, args());
        // Cancelling the channel drops the listener, so the event sent next reaches neither
        // stream.
        dart.cancel(CALL_EVENTS, null);
        CallEventStreamHandler.sendEvent(null, "ended");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stale.events.isEmpty());
        assertTrue(events.events.isEmpty());
        // The incoming-call event channel takes any listener and sends nothing.
        DartExecutor.Events incoming = dart.listen("app.fenrerix.app/incoming_call_events", null);
        assertTrue(incoming.errors.isEmpty());
    }

    private NativeIncomingCallCoordinatorResult coordinate(Map<String, String> push) {
        // Hands the coordinator a fresh LinkedHashMap copy of the push with provider huawei and
        // returns its decision.
        return NativeCallHandler.handleIncomingCall(app, new LinkedHashMap<>(push), "huawei");
    }

    @Test
    public void aRedeliveredCallIsADuplicateAConflictOrATerminalReplay() throws Exception {
        Map<String, String> call = signed("call_incoming", "call-1");
        assertEquals("native_call_presented", coordinate(call).reason);
        // The same push a second time is accepted but reported as a duplicate rather than
        // presented again.
        NativeIncomingCallCoordinatorResult again = coordinate(call);
        assertTrue(again.accepted);
        assertEquals("duplicate_already_ringing", again.reason);
        // Same call and event id but another room, re-signed: the signature holds, yet the payload
        // contradicts the stored call.
        Map<String, String> otherRoom = push("call_incoming", "call-1", now + 60_000L);
        otherRoom.put("roomId", "room-2");
        assertEquals("replay_conflict", coordinate(ShadowEcKeys.sign(otherRoom)).reason);

        deliver(signed("call_declined", "call-1"));
        // After the decline, redelivering the original push is a terminal replay; the state stays
        // DECLINED and nothing is shown.
        assertEquals("terminal_replay", coordinate(call).reason);
        assertEquals(CallState.DECLINED, record("call-1").status);
        assertEquals(0, notifications.getActiveNotifications().length);

        // A stored call still ringing past its expiry is closed as a timeout by its redelivery.
        IncomingCallNotifier.saveCallState(app.getSharedPreferences("fenrerix_native_call_state_v1", Context.MODE_PRIVATE),
            new NativeCallRecord("evt-call-2", "call-2", "room-1", "caller-1", "Alice", "video", false, CallState.RINGING,
                now - 60_000L, now - 60_000L, now - 60_000L, now - 1L, "huawei", BINDING, "", "", "digest"), true);
        assertEquals("terminal_replay", coordinate(signed("call_incoming", "call-2")).reason);
        assertEquals(CallState.TIMEOUT, record("call-2").status);
    }

    @Test
    public void eachTerminalCallPushTypeMapsToItsCallState() throws Exception {
        // Each row pairs a terminal push type with the CallState name it must produce: missed and
        // timeout both give TIMEOUT, ended and group_ended both give ENDED.
        String[][] mapping = {{"call_answered", "ANSWERED"}, {"call_declined", "DECLINED"}, {"call_missed", "TIMEOUT"},
            {"call_timeout", "TIMEOUT"}, {"call_cancelled", "CANCELLED"}, {"call_ended", "ENDED"}, {"group_ended", "ENDED"}};
        for (String[] pair : mapping) {
            // No call was recorded: a placeholder keeps the final state for later deliveries.
            deliver(signed(pair[0], "c-" + pair[0]));
            NativeCallRecord placeholder = record("c-" + pair[0]);
            // The push type is the assertion message, so a failure names its row.
            assertEquals(pair[0], CallState.valueOf(pair[1]), placeholder.status);
            assertEquals("terminal_received", placeholder.lastReceipt);
        }
    }
}

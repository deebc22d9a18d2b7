/*
 * Exercises the ways a ringing call is answered or declined under Robolectric. A signed push
 * delivered through the Huawei messaging service posts the call notification. The call screen, the
 * notification's decline broadcast, a signed capability deep link and the Dart method channel each
 * then claim the call, POST to a local backend and, for an answer, hand off to MainActivity. Each
 * test shares preferences written in setUp (a logged-in key store, provider "huawei" and a
 * security device record id) and a fresh backend started before it and closed after it. `ring`
 * posts a call, and `posted` waits for the action request and then drains the main looper so its
 * results are visible.
 */
package app.fenrerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.fenrerix.host.BackendHost;
import app.fenrerix.host.HuaweiDeviceHost;
import app.fenrerix.nativecall.CallBindings;
import app.fenrerix.nativecall.CallCapabilityVerifier;
import app.fenrerix.nativecall.CallState;
import app.fenrerix.nativecall.IncomingCallNotifier;
import app.fenrerix.nativecall.NativeCallHelper;
import app.fenrerix.nativecall.NativeCallRecord;
import app.fenrerix.testhost.AndroidKeyStoreHost;
import app.fenrerix.testhost.ShadowCallNotificationManager;
import app.fenrerix.testhost.ShadowEcKeys;

import backend.BackendServer;

import com.huawei.hms.push.RemoteMessage;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Answer and decline of a ringing call: claim journal, POST to the backend, hand-off to MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowEcKeys.class, ShadowCallNotificationManager.class})
public class CallActionTest {
    // Every answer or decline POST arrives on this path, so tests wait on it, count requests to it
    // and set the status the backend returns for it.
    static final String ACTION_PATH = "/api/chat/calls/notification-action";
    private Application app;
    private BackendHost backend;
    private long now;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // One clock reading anchors issuedAt and expiresAt in both the pushes and the capability
        // bodies, so a call rung here is still unexpired when it is acted on.
        now = System.currentTimeMillis();
        AndroidKeyStoreHost.logIn(app);
        // commit() writes synchronously, so the messaging service and the action activities read
        // the provider and security device record id as soon as a test runs.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString("flutter.push_selected_provider", "huawei")
            .putString("flutter.security_server_device_record_id", "secdev-1").commit();
        backend = BackendHost.start();
        // The backend checks each request for this bearer token, which is the one the logged-in
        // key store provides.
        backend.server.expectBearer("access-token-0123456789");
    }

    @After
    public void tearDown() {
        // Stops the server from setUp so the next test starts one with no recorded requests or
        // configured responses.
        backend.close();
    }

    /** A signed call push rings; returns its notification. */
    private Notification ring(String callId) throws Exception {
        // A LinkedHashMap keeps the fields in insertion order in the map handed to
        // ShadowEcKeys.sign.
        Map<String, String> push = new LinkedHashMap<>();
        push.put("eventType", "call_incoming");
        // The event id is always "evt-" plus the call id, the same form that record and dart use
        // to look the call up.
        push.put("callEventId", "evt-" + callId);
        push.put("callId", callId);
        push.put("roomId", "room-1");
        push.put("callerId", "caller-1");
        push.put("callerName", "Alice");
        push.put("callType", "video");
        push.put("issuedAt", String.valueOf(now));
        // Expiry is one minute after issue, well beyond how long any test runs.
        push.put("expiresAt", String.valueOf(now + 60_000L));
        push.put("deliveryBinding", IncomingCallTest.BINDING);
        // The service is created through Robolectric, and the signed map arrives as the data of a
        // RemoteMessage, just as a push would.
        Robolectric.buildService(FenrerixHuaweiMessagingService.class).create().get()
            .onMessageReceived(new RemoteMessage(ShadowEcKeys.sign(push), null));
        // Draining the main looper lets the notification post before the active notifications are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 is enough because each test rings at most one call.
        return app.getSystemService(NotificationManager.class).getActiveNotifications()[0].getNotification();
    }

    private static Intent saved(Notification call, String extra) {
        // Reads the Intent stored inside the answer or decline PendingIntent without firing it, so
        // the test can launch or broadcast it itself.
        return shadowOf(call.extras.getParcelable(extra, PendingIntent.class)).getSavedIntent();
    }

    /** Lets the POST's thread and the main-looper hand-off run until the request reached the stand-in n times. */
    private BackendServer.Request posted(int n) throws Exception {
        // Waits up to 10 000 ms for the n-th request on the action path and returns null on a
        // timeout, which the next line reports with n.
        BackendServer.Request request = backend.server.await(ACTION_PATH, n, 10_000);
        assertNotNull("no action request " + n, request);
        // Fifty rounds of a 20 ms sleep plus a main-looper drain, about one second in all, let the
        // response come back on its worker thread and then let the main-thread handling run.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return request;
    }

    private NativeCallRecord record(String callId) {
        // Looks the call up by both its event id and its call id, in the same "evt-" form that
        // ring uses.
        return IncomingCallNotifier.getCallState(app, "evt-" + callId, callId);
    }

    @Test
    public void answerFromTheCallScreenReachesTheBackendAndHandsTheCallToMainActivity() throws Exception {
        Intent answer = saved(ring("call-1"), Notification.EXTRA_ANSWER_INTENT);
        // Launching the saved answer intent creates the call screen, which starts the answer on
        // its own.
        FenrerixCallActionActivity screen = Robolectric.buildActivity(FenrerixCallActionActivity.class, answer).create().get();

        JSONObject sent = new JSONObject(posted(1).body);
        assertEquals("2", sent.getString("contractVersion"));
        assertEquals("answer", sent.getString("action"));
        assertEquals("call-1", sent.getString("callId"));
        // The record is already ANSWERED by the time posted(1) returns, because that method drains
        // the looper after the backend replies.
        assertEquals(CallState.ANSWERED, record("call-1").status);
        Intent handoff = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), handoff.getComponent().getClassName());
        assertTrue(handoff.getBooleanExtra("native_answer_handoff", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // A fresh MainActivity is given the hand-off intent and reports that it took the call.
        assertTrue(main.handleNativeAnswerIntent(handoff));
        // The dispatch's wake-lock callback closed the call screen (not its 20 s fallback).
        assertTrue(screen.isFinishing());
    }

    @Test
    public void declineFromTheNotificationReachesTheBackendAndARepeatedDeclineIsIdempotent() throws Exception {
        Intent decline = saved(ring("call-2"), Notification.EXTRA_DECLINE_INTENT);
        // Decline is a broadcast PendingIntent, so its saved intent is sent rather than started as
        // an activity.
        app.sendBroadcast(decline);
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject sent = new JSONObject(posted(1).body);
        assertEquals("decline", sent.getString("action"));
        assertEquals(CallState.DECLINED, record("call-2").status);
        // The decline also cancelled the call notification.
        assertEquals(0, app.getSystemService(NotificationManager.class).getActiveNotifications().length);
        // The same decline again is answered from the settled call; nothing more is sent, no hand-off.
        app.sendBroadcast(decline);
        // The sleep gives any background POST time to reach the server before the request count is
        // checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backend.server.requests(ACTION_PATH).size());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    private static byte[] capabilityBody(String callId, String action, long issuedAt, String... ids) {
        // ids must hold exactly four entries, in the order user, device, security device record,
        // push token.
        String user = ids[0], device = ids[1], security = ids[2], token = ids[3];
        // The callee field is the digest of a NUL-terminated domain prefix followed by the user's
        // bytes, encoded with CallBindings.encoder.
        String callee = CallBindings.encoder.encodeToString(CallBindings.digest(concat(
            "orvan-huawei-callee-v1\0".getBytes(StandardCharsets.US_ASCII), CallBindings.userBytes(user))));
        // The field built from the call id's last character differs between call-3 and call-4 but
        // is the same for call-8's answer and decline, which the replay check relies on; expiry is
        // issuedAt plus 60 000 ms.
        String[] fields = {"1", ShadowEcKeys.KEY_ID, "app.fenrerix.app", "123", "huawei", callee,
            CallBindings.encoder.encodeToString(CallBindings.deviceDigest(user, device, security)),
            CallBindings.tokenDigest(token), "evt-" + callId, callId, "audio", "false", action,
            "AAAAAAAAAAAAAAAAAAAA" + callId.charAt(callId.length() - 1) + "A", String.valueOf(issuedAt),
            String.valueOf(issuedAt + 60_000L)};
        return ShadowEcKeys.capabilityBody(fields);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // copyOf grows a to the combined length with zero padding, and arraycopy then fills that
        // tail with b; for example, 3 and 2 bytes give 5.
        byte[] both = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    /** The device holds a current Huawei registration of this install (what the push registration stores). */
    private void registeredOnHuawei(String token) throws Exception {
        // The same token hash goes under both the generic and the Huawei-specific registration
        // keys, and it equals the tokenDigest the capability body carries.
        String hash = CallBindings.tokenDigest(token);
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString("flutter.huawei_token", token).putString("flutter.huawei_token_user_id", "user-1")
            .putBoolean("flutter.push_registration_registered", true).putBoolean("flutter.huawei_registration_registered", true)
            .putString("flutter.push_registration_provider", "huawei").putString("flutter.huawei_registration_provider", "huawei")
            .putString("flutter.push_registration_user_id", "user-1").putString("flutter.push_registration_device_id", "device-1")
            .putString("flutter.huawei_registration_user_id", "user-1").putString("flutter.huawei_registration_device_id", "device-1")
            .putString("flutter.huawei_registration_app_version", "1.0.35+123")
            .putLong("flutter.huawei_registration_generation", 1L).putLong("flutter.huawei_registration_success_generation", 1L)
            .putLong("flutter.huawei_last_registration_at", now)
            .putString("flutter.push_registration_token_hash", hash).putString("flutter.huawei_registration_token_hash", hash)
            .commit();
    }

    private static String b64(byte[] bytes) {
        // URL-safe Base64 without padding keeps each segment free of '=', '+' and '/', so the
        // segments can sit between the dots of the link.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    @Test
    public void aSignedCapabilityLinkIsClaimedAndDispatchedAndATamperedOneIsRejected() throws Exception {
        registeredOnHuawei("hms-token-1");
        String[] ids = {"user-1", "device-1", "secdev-1", "hms-token-1"};
        byte[] body = capabilityBody("call-3", "answer", now, ids);
        // The signature covers the answer body for call-3, computed under the verifier's fallback
        // action domain tag.
        String signature = b64(ShadowEcKeys.signBytes(CallCapabilityVerifier.fallbackActionDomainTag, body));
        // The same signature over another call's body does not verify.
        String tampered = "fenrerix-huawei-call://cap/C1." + b64(capabilityBody("call-4", "answer", now, ids)) + "." + signature;
        FenrerixHuaweiSystemCallActionActivity rejected = Robolectric.buildActivity(FenrerixHuaweiSystemCallActionActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse(tampered))).create().get();
        // A rejected link finishes the activity at once.
        assertTrue(rejected.isFinishing());

        // Link format: the scheme and host, then "C1.", the body, "." and the signature.
        String link = "fenrerix-huawei-call://cap/C1." + b64(body) + "." + signature;
        FenrerixHuaweiSystemCallActionActivity system = Robolectric.buildActivity(FenrerixHuaweiSystemCallActionActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
        assertEquals("call-3", system.claimedId);
        JSONObject sent = new JSONObject(posted(1).body);
        assertEquals("call-3", sent.getString("callId"));
        assertEquals(link.substring("fenrerix-huawei-call://cap/".length()), sent.getString("capability"));
        assertEquals(CallState.ANSWERED, record("call-3").status);
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("native_answer_handoff", false));
        // The hand-off closes the system activity.
        assertTrue(system.isFinishing());
    }

    @Test
    public void aTaskRemovedDuringACallIsReportedToTheChatService() throws Exception {
        Intent start = new Intent(app, FenrerixActiveCallForegroundService.class)
            .setAction(FenrerixActiveCallForegroundService.ACTION_START).putExtra("direct_call_id", "call-5");
        FenrerixActiveCallForegroundService service = Robolectric.buildService(FenrerixActiveCallForegroundService.class, start)
            .create().startCommand(0, 1).get();

        // A null intent is enough because only the task removal itself matters; the queued report
        // is then delivered by running the job service directly.
        service.onTaskRemoved(null);
        HuaweiDeviceHost.runJob(app, FenrerixCallTaskRemovedJobService.class, 5917697);

        BackendServer.Request request = backend.server.await("/api/chat/calls/task-removed", 1, 10_000);
        assertNotNull(request);
        assertEquals("chat-service.example", request.host);
        JSONObject sent = new JSONObject(request.body);
        assertEquals("call-task-removed.v1", sent.getString("contractVersion"));
        // The report carries its own contract version and the call id taken from the service's
        // start intent.
        assertEquals("call-5", sent.getString("callId"));
        // Acknowledged: the queue is empty and the job is not asked to retry.
        assertTrue(NativeCallHelper.readPendingIntents(app).isEmpty());
    }

    // Calls the native call channel as Dart would, with contract version 1 and the event id, on a
    // newly built MainActivity each time, and returns the reply value.
    private Object dart(String method, String callEventId) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("contractVersion", 1);
        args.put("callEventId", callEventId);
        return Robolectric.buildActivity(MainActivity.class).create().get().getFlutterEngine().getDartExecutor()
            .invokeMethod(IncomingCallTest.NATIVE_CALL, method, args).value;
    }

    @Test
    public void anAnswerTheBackendFailsWith5xxIsRetriedAndAnotherActionOnTheClaimedCallIsRefused() throws Exception {
        ring("call-6");
        // The backend answers the next action requests with 503 until this is changed.
        backend.server.respond(ACTION_PATH, 503);
        // answerCall returns true once the claim is taken, before the backend has replied.
        assertEquals(true, dart("answerCall", "evt-call-6"));
        assertEquals(503, posted(1).status);
        // After the 503 the call stays RINGING rather than being marked answered.
        assertEquals(CallState.RINGING, record("call-6").status);
        // Repeating the claimed action is accepted again, but the other action on the same event
        // is refused.
        assertEquals(true, dart("answerCall", "evt-call-6"));
        assertEquals(false, dart("declineCall", "evt-call-6"));

        backend.server.respond(ACTION_PATH, 200);
        BackendServer.Request retry = null;
        // Up to 100 rounds of a 100 ms sleep plus 100 ms of looper time, with a 1 ms await in each
        // round, leave room for a delayed retry to fire and be seen.
        for (int i = 0; i < 100 && retry == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            retry = backend.server.await(ACTION_PATH, 2, 1);
        }
        assertNotNull("no retry", retry);
        // The retry reuses the first request's actionRequestId, so the backend can tell the two
        // deliveries are the same action.
        assertEquals(new JSONObject(posted(1).body).getString("actionRequestId"), new JSONObject(retry.body).getString("actionRequestId"));
        // Waiting for the second request drains the looper so its 200 reply can settle the record.
        posted(2);
        assertEquals(CallState.ANSWERED, record("call-6").status);
    }

    @Test
    public void anExpiredCallIsNotClaimedAndAUsedCapabilityServesOnlyItsOwnAction() throws Exception {
        // Every timestamp lies a minute in the past and the last is now - 1, so this RINGING
        // record is already expired before anything claims it.
        IncomingCallNotifier.saveCallState(app.getSharedPreferences("fenrerix_native_call_state_v1", Context.MODE_PRIVATE),
            new NativeCallRecord("evt-call-7", "call-7", "room-1", "caller-1", "Alice", "audio", false, CallState.RINGING,
                now - 60_000L, now - 60_000L, now - 60_000L, now - 1L, "huawei", IncomingCallTest.BINDING, "", "", "d"), true);
        assertEquals(false, dart("answerCall", "evt-call-7"));

        registeredOnHuawei("hms-token-1");
        String[] ids = {"user-1", "device-1", "secdev-1", "hms-token-1"};
        byte[] answer = capabilityBody("call-8", "answer", now, ids);
        String link = "fenrerix-huawei-call://cap/C1." + b64(answer) + "."
            + b64(ShadowEcKeys.signBytes(CallCapabilityVerifier.fallbackActionDomainTag, answer));
        // With the backend failing, the answer never settles, so the same link can be opened
        // again.
        backend.server.respond(ACTION_PATH, 503);
        assertTrue(openLink(link));
        // Reopening the same answer link is accepted because it serves the action it was issued
        // for.
        assertTrue(openLink(link));
        // The same jti signed into a decline link is a replay.
        byte[] decline = capabilityBody("call-8", "decline", now, ids);
        assertEquals(false, openLink("fenrerix-huawei-call://cap/C1." + b64(decline) + "."
            + b64(ShadowEcKeys.signBytes(CallCapabilityVerifier.fallbackActionDomainTag, decline))));
        // No decline ever reached the backend.
        assertEquals(0, backend.server.requests(ACTION_PATH).stream().filter(r -> r.body.contains("decline")).count());
    }

    private boolean openLink(String link) {
        // An accepted link leaves the activity open after create, and a refused one finishes it
        // immediately.
        return !Robolectric.buildActivity(FenrerixHuaweiSystemCallActionActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get().isFinishing();
    }
}

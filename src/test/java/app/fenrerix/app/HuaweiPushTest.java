/*
 * Drives Huawei push through the real activity and its channels against an in-process backend
 * server: HMS token delivery, the upload job that posts the token, chat and call receipts,
 * provider selection and the push runtime state. Each test starts the server, tells it which
 * bearer to expect, and has setUp store that token through the device integrity channel, so the
 * app's requests carry that session. Dart is played by invoking methods on the engine's executor
 * and pumping the main looper until a reply arrives; HMS Core is played by starting the messaging
 * service with its intents, and upload job runs are triggered by hand through the job id. Most
 * results are read back from Flutter's shared preferences under the "flutter." prefix.
 */
package app.fenrerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import app.fenrerix.host.AndroidKeyStoreStandIn;
import app.fenrerix.host.BackendHost;
import app.fenrerix.nativecall.PushProviderSupport;
import app.fenrerix.nativecall.PushReceiptManager;
import app.fenrerix.nativecall.PushTokenScheduler;
import app.fenrerix.host.HuaweiDeviceHost;

import backend.BackendServer;

import com.huawei.hms.push.HmsMessageService;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

/** Huawei push end to end: HMS token, upload job and receipts against the backend stand-in, and the runtime state. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiPushTest {
    private static final String ACCESS_TOKEN = "access-token-0123456789";
    /**
     * Job id of the token upload job; runUploadJob runs it and the scheduler checks look it up, so
     * it has to match the id the app schedules under.
     */
    private static final int HUAWEI_UPLOAD_JOB = 5_917_442;
    private BackendHost backend;
    private Application app;
    private org.robolectric.android.controller.ActivityController<MainActivity> activityController;
    private MainActivity activity;

    @Before
    public void startHost() throws Exception {
        AndroidKeyStoreStandIn.install();
        backend = BackendHost.start();
        // The server is told to expect this bearer; the same token is stored through Dart below,
        // so the upload and receipt requests that follow carry it.
        backend.server.expectBearer(ACCESS_TOKEN);
        app = RuntimeEnvironment.getApplication();
        activityController = Robolectric.buildActivity(MainActivity.class).setup();
        activity = activityController.get();
        // Dart stores the session's access token through the device integrity channel.
        assertEquals(Boolean.TRUE, dart("app.fenrerix.app/device_integrity", "storeAccessToken",
            map("accessToken", ACCESS_TOKEN)).value);
    }

    @After
    public void stopHost() {
        backend.close();
    }

    /**
     * Calls a Dart-side method and waits up to ten seconds: each round idles the main looper so
     * posted replies can run, then waits 20 ms on the reply. If time runs out the unfinished reply
     * is still returned, and the caller's assertions on its value fail.
     */
    private DartExecutor.Reply dart(String channel, String method, Object arguments) throws InterruptedException {
        DartExecutor.Reply reply = activity.getFlutterEngine().getDartExecutor().invokeMethod(channel, method, arguments);
        long end = System.currentTimeMillis() + 10_000;
        while (!reply.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            reply.await(20);
        }
        return reply;
    }

    /**
     * The Huawei push channel name is read from the activity instead of being written out here, so
     * the tests follow whatever name it registers.
     */
    private DartExecutor.Reply push(String method, Object arguments) throws InterruptedException {
        return dart(activity.getHuaweiPushChannelName(), method, arguments);
    }

    /**
     * Builds a map from alternating keys and values: map("a", 1, "b", 2) gives {a=1, b=2}. An odd
     * count throws ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
     * ClassCastException.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private SharedPreferences flutter() {
        return app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }

    /** HMS Core starts the messaging service with its intent, as on a device. */
    private void hmsDelivers(Intent intent) {
        // create() followed by startCommand with flags 0 and start id 1 runs the service's intent
        // handling the way a first start by the system would.
        Robolectric.buildService(FenrerixHuaweiMessagingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Carries an eventId, which the receipt test reads back from the posted body, plus a title and
     * body for the shown notification.
     */
    private static Map<String, String> chatMessage(String eventId) {
        Map<String, String> data = new HashMap<>();
        data.put("eventType", "chat_message");
        data.put("roomId", "room-42");
        data.put("eventId", eventId);
        data.put("title", "Ana");
        data.put("body", "hello");
        return data;
    }

    /**
     * Runs the upload job once by its id and returns its shadow, so callers can ask whether the
     * job wanted a reschedule.
     */
    private ShadowJobService runUploadJob() throws Exception {
        return shadowOf(HuaweiDeviceHost.runJob(app, FenrerixPushTokenUploadJobService.class, HUAWEI_UPLOAD_JOB));
    }

    @Test
    public void aNewHmsTokenReachesThePushBackendThroughTheUploadJob() throws Exception {
        HuaweiDeviceHost.signedIn(app, true);
        hmsDelivers(HmsMessageService.newTokenIntent("hms-token-1"));

        ShadowJobService job = runUploadJob();

        // Waits up to five seconds for the first request to this path. The token goes to the push
        // host while the chat receipt in the next test goes to the backend host, so the host is
        // checked as well.
        BackendServer.Request request = backend.server.await("/api/auth/push-token", 1, 5_000);
        assertEquals("push.example", request.host);
        assertEquals("Bearer " + ACCESS_TOKEN, request.authorization);
        JSONObject body = new JSONObject(request.body);
        assertEquals("hms-token-1", body.getString("token"));
        assertEquals("huawei", body.getString("provider"));
        assertEquals("device-7", body.getString("deviceId"));
        assertEquals(200, request.status);
        // No reschedule after a 200; the pending flag is read with default true, so the check only
        // passes if the job wrote false.
        assertFalse(job.getIsRescheduleNeeded());
        assertFalse(flutter().getBoolean("flutter.huawei_upload_pending", true));
        assertTrue(flutter().getBoolean("flutter.huawei_registration_registered", false));
    }

    @Test
    public void aChatPushIsCountedForItsRoomShownAndItsReceiptPosted() throws Exception {
        HuaweiDeviceHost.signedIn(app, true);
        hmsDelivers(HmsMessageService.messageIntent(chatMessage("evt-1")));

        // Exactly one key in the chat bookkeeping file: the room of this push.
        assertEquals(1, app.getSharedPreferences("fenrerix_huawei_chat_notifications", Context.MODE_PRIVATE).getAll().size());
        // Read with default 0, so any positive value shows the service stamped the receipt time.
        assertTrue(flutter().getInt("flutter.last_huawei_receipt_at", 0) > 0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        BackendServer.Request receipt = backend.server.await("/api/auth/push-receipt", 1, 5_000);
        assertEquals("backend.example", receipt.host);
        JSONObject body = new JSONObject(receipt.body);
        assertEquals("evt-1", body.getString("eventId"));
        assertEquals("received", body.getString("receiptType"));
        assertEquals("huawei", body.getString("provider"));
        assertEquals(200, receipt.status);

        // Dart, opening the conversation, has the room's native notification withdrawn.
        push("cancelConversationNotifications", map("roomId", "room-42"));
        // Idles three minutes of main-looper time so that any delayed work the cancel posted has
        // run before the notification list is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(3));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void onAHuaweiPhoneDartSeesHmsEnablesAutoInitAndRequeuesTheStoredToken() throws Exception {
        HuaweiDeviceHost.huaweiPhone(app);
        HuaweiDeviceHost.signedIn(app, true);
        // With no stored token there is nothing to requeue and the call answers false; once the
        // token is written below, the same call answers true.
        assertEquals(false, push("retryPendingUpload", map("provider", "huawei")).value);

        Map<?, ?> capabilities = (Map<?, ?>) push("getPushCapabilities", null).value;
        assertEquals("huawei", capabilities.get("selectedProvider"));
        assertEquals(true, capabilities.get("huaweiMobileServicesAvailable"));
        assertEquals(true, capabilities.get("appIdResolved"));
        // The project from the shipped AppGallery Connect settings.
        assertEquals(PushTokenScheduler.hashToken("736430079244623135"), capabilities.get("hmsProjectRef"));
        assertEquals("CN", capabilities.get("agcRegion"));
        // setAutoInitEnabled answers with a map whose enabled entry reflects the new setting.
        assertEquals(true, ((Map<?, ?>) push("setAutoInitEnabled", map("provider", "huawei", "enabled", true)).value).get("enabled"));

        flutter().edit().putString("flutter.huawei_token", "hms-token-1").commit();
        assertEquals(true, push("retryPendingUpload", map("provider", "huawei")).value);
        runUploadJob();
        JSONObject uploaded = new JSONObject(backend.server.await("/api/auth/push-token", 1, 5_000).body);
        assertEquals("hms-token-1", uploaded.getString("token"));
        // The upload body also carries the app version alongside the token.
        assertEquals("1.0.35+123", uploaded.getString("appVersion"));
    }

    @Test
    public void aPresentedReceiptIsQueuedAndFlushedWithTheRegistrationHashUntilTheServerTakesIt() throws Exception {
        HuaweiDeviceHost.signedIn(app, true);
        hmsDelivers(HmsMessageService.newTokenIntent("hms-token-1"));
        runUploadJob();
        // Every receipt post answers 503 from here on, until the switch to 200 below.
        backend.server.respond("/api/auth/push-receipt", 503);
        Map<String, Object> shown = new HashMap<>();
        shown.put("eventId", "evt-call-5");
        shown.put("eventType", "call_incoming");

        // What the incoming-call notification reports once it is on screen.
        PushReceiptManager.handleReceipt(app, shown, "native_presented", "huawei");

        // The first post goes out at once, before any job run, and carries the registration hash
        // that the token upload stored.
        BackendServer.Request first = backend.server.await("/api/auth/push-receipt", 1, 5_000);
        assertEquals("push.example", first.host);
        JSONObject body = new JSONObject(first.body);
        assertEquals("native_presented", body.getString("receiptType"));
        assertEquals(flutter().getString("flutter.huawei_registration_token_hash", null), body.getString("currentRegistrationTokenHash"));
        // A 503 keeps it queued and the job retries; once the server takes it the queue is empty.
        assertTrue(runUploadJob().getIsRescheduleNeeded());
        assertEquals(1, PushReceiptManager.loadPendingReceipts(app, "huawei").size());
        backend.server.respond("/api/auth/push-receipt", 200);
        assertFalse(runUploadJob().getIsRescheduleNeeded());
        // Requests so far: the first post at 503, the job retry at 503, then this run at 200, so
        // the third request is awaited and must be a 200.
        assertEquals(200, backend.server.await("/api/auth/push-receipt", 3, 5_000).status);
        assertTrue(PushReceiptManager.loadPendingReceipts(app, "huawei").isEmpty());
    }

    @Test
    public void getPushRuntimeStateReflectsTheSetters() throws Exception {
        activityController.windowFocusChanged(true);
        push("setSocketConnected", map("connected", true));
        push("setUserPresence", map("online", true));
        // The id is sent padded with spaces; the state below reports it trimmed.
        push("setConversationVisibility", map("visible", true, "conversationId", " room-42 "));

        Map<?, ?> state = (Map<?, ?>) push("getPushRuntimeState", null).value;
        assertEquals(true, state.get("socketConnected"));
        assertEquals(true, state.get("userPresence"));
        assertEquals(true, state.get("conversationVisible"));
        assertEquals("room-42", state.get("currentConversationId"));

        push("setConversationVisibility", map("visible", false, "conversationId", "room-42"));
        state = (Map<?, ?>) push("getPushRuntimeState", null).value;
        assertEquals(false, state.get("conversationVisible"));
        // Hiding the conversation also clears the current id, to an empty string rather than null.
        assertEquals("", state.get("currentConversationId"));
    }

    @Test
    public void getTokenGivesTheAppIdsHmsTokenAndKeepsIt() throws Exception {
        HuaweiDeviceHost.huaweiPhone(app);
        HuaweiDeviceHost.signedIn(app, true);

        DartExecutor.Reply first = push("getToken", map("provider", "huawei"));
        // The reply's toString is the failure message, so an error reply shows its contents.
        assertNotNull(first.toString(), first.value);
        // The worker lets go of its in-flight flag just after it answered.
        while (PushProviderSupport.sdkInitialized.get()) Thread.sleep(5);
        // The second call gives back the same token, which is also the stored one, and fetching it
        // left the upload job pending.
        assertEquals(first.value, push("getToken", map("provider", "huawei")).value);
        assertEquals(first.value, flutter().getString("flutter.huawei_token", null));
        assertNotNull(((android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(HUAWEI_UPLOAD_JOB));
    }

    @Test
    public void aTokenErrorKeepsHmsCoresStatusCodeForDart() throws Exception {
        HuaweiDeviceHost.signedIn(app, true);
        FenrerixHuaweiMessagingService service = Robolectric.buildService(FenrerixHuaweiMessagingService.class).create().get();
        try {
            // Asks the HMS instance for a token directly; in this environment it throws
            // ApiException, whose status code the test expects to be 1. Without the throw the
            // catch is skipped and the assertions below fail.
            com.huawei.hms.aaid.HmsInstanceId.getInstance(app).getToken(PushProviderSupport.getAppId(app), "HCM");
        } catch (com.huawei.hms.common.ApiException unavailable) {
            service.onTokenError(unavailable);
        }
        assertEquals("1", flutter().getString("flutter.huawei_token_callback_error_code", null));
        // The exception class is stored by simple name.
        assertEquals("ApiException", flutter().getString("flutter.huawei_token_callback_error_class", null));
        // Any other failure has no status code: a fixed code stands in.
        service.onTokenError(new IllegalStateException());
        assertEquals("HMS_TOKEN_ERROR", flutter().getString("flutter.huawei_token_callback_error_code", null));
    }

    @Test
    public void getTokenRefusesAnotherProviderAndAPhoneWithoutHmsCore() throws Exception {
        // Asking the Huawei channel for an fcm token is refused with a conflict.
        assertEquals("PUSH_PROVIDER_CONFLICT", push("getToken", map("provider", "fcm")).errorCode);
        // huaweiPhone is not called here, so HMS Core stays unavailable and a Huawei manufacturer
        // alone gets HMS_UNAVAILABLE.
        org.robolectric.shadows.ShadowBuild.setManufacturer("HUAWEI");
        assertEquals("HMS_UNAVAILABLE", push("getToken", map("provider", "huawei")).errorCode);
    }

    @Test
    public void aServerErrorKeepsTheTokenPendingAndReschedulesWhileAClientErrorEndsTheJob() throws Exception {
        HuaweiDeviceHost.signedIn(app, true);
        backend.server.respond("/api/auth/push-token", 503);
        hmsDelivers(HmsMessageService.newTokenIntent("hms-token-1"));

        // A 503 asks for a reschedule, keeps the token pending and records the failure as
        // HTTP_503.
        assertTrue(runUploadJob().getIsRescheduleNeeded());
        assertTrue(flutter().getBoolean("flutter.huawei_upload_pending", false));
        assertEquals("HTTP_503", flutter().getString("flutter.last_huawei_error", null));

        backend.server.respond("/api/auth/push-token", 404);
        // A 404 ends the job with no reschedule; exactly two posts were made, one per run.
        assertFalse(runUploadJob().getIsRescheduleNeeded());
        assertEquals(2, backend.server.requests("/api/auth/push-token").size());
    }

    @Test
    public void withoutALoggedInSessionTheUploadWaitsAndSendsNothing() throws Exception {
        HuaweiDeviceHost.signedIn(app, false);
        hmsDelivers(HmsMessageService.newTokenIntent("hms-token-1"));

        // Without a session the job still asks to be rescheduled, records why, and sends no
        // request.
        assertTrue(runUploadJob().getIsRescheduleNeeded());
        assertEquals("waiting_for_login", flutter().getString("flutter.huawei_upload_response_class", null));
        assertTrue(backend.server.requests("/api/auth/push-token").isEmpty());
    }

    @Test
    public void aRepeatedTokenKeepsTheVerifiedRegistration() throws Exception {
        HuaweiDeviceHost.signedIn(app, true);
        hmsDelivers(HmsMessageService.newTokenIntent("hms-token-1"));
        runUploadJob();
        // Generation after the first verified upload; delivering the same token again must leave
        // it and the registered flag alone, yet mark the upload pending again.
        int generation = flutter().getInt("flutter.huawei_registration_generation", 0);

        hmsDelivers(HmsMessageService.newTokenIntent("hms-token-1"));

        assertTrue(flutter().getBoolean("flutter.huawei_registration_registered", false));
        assertEquals(generation, flutter().getInt("flutter.huawei_registration_generation", 0));
        assertTrue(flutter().getBoolean("flutter.huawei_upload_pending", false));
    }

    @Test
    public void pushesForAnotherSelectedProviderLeaveNoTrace() throws Exception {
        HuaweiDeviceHost.signedIn(app, true);
        // With fcm selected, the Huawei service is expected to ignore both the token and the chat
        // push below.
        flutter().edit().putString("flutter.push_selected_provider", "fcm").commit();

        hmsDelivers(HmsMessageService.newTokenIntent("hms-token-1"));
        hmsDelivers(HmsMessageService.messageIntent(chatMessage("evt-2")));

        assertNull(flutter().getString("flutter.huawei_token", null));
        assertEquals(0, flutter().getInt("flutter.last_huawei_receipt_at", 0));
        assertTrue(app.getSharedPreferences("fenrerix_huawei_chat_notifications", Context.MODE_PRIVATE).getAll().isEmpty());
        // A receipt post can arrive after the service returns, so the test waits 300 ms before
        // checking that none was made.
        Thread.sleep(300);
        assertTrue(backend.server.requests("/api/auth/push-receipt").isEmpty());
    }

    @Test
    public void bootFetchesTheHmsTokenAndQueuesItsUpload() throws Exception {
        HuaweiDeviceHost.huaweiPhone(app);
        HuaweiDeviceHost.signedIn(app, true);

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        // The first receiver registered for the boot action; wentAsync shows it took the
        // asynchronous path.
        android.content.BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(boot).get(0);
        assertTrue(shadowOf(receiver).wentAsync());
        // The token fetch finishes the receiver's pending result (once: a second finish would throw).
        shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture().get(5, java.util.concurrent.TimeUnit.SECONDS);

        android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Polls every 20 ms for up to five seconds until the upload job is pending, then reads the
        // token the boot fetch stored.
        long end = System.currentTimeMillis() + 5_000;
        while (jobs.getPendingJob(HUAWEI_UPLOAD_JOB) == null && System.currentTimeMillis() < end) Thread.sleep(20);
        String token = flutter().getString("flutter.huawei_token", null);
        assertNotNull(token);
        runUploadJob();
        // The uploaded token is the one the boot fetch stored.
        assertEquals(token, new JSONObject(backend.server.await("/api/auth/push-token", 1, 5_000).body).getString("token"));
    }
}

/*
 * Exercises the native call core against Robolectric's application and its SharedPreferences. A
 * call record is seeded straight into the call-state prefs, then read back and moved through its
 * statuses via IncomingCallNotifier. A call push without a signed-in session must be refused. The
 * task-removed queue is built up from a null string and parsed back. resolvePdfFile is driven with
 * files written inside and outside the app's files directory. State persists in prefs between
 * calls within a test, so each test's assertions depend on the order of its steps.
 */
package app.fenrerix.nativecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Call state, the session gate, the task-removed queue and PDF path checks of the native call core (calls from their push: app.IncomingCallTest). */
@RunWith(RobolectricTestRunner.class)
public class NativeCallLifecycleTest {
    /**
     * Sixty-four lowercase hex characters, used as the delivery binding of every record built
     * here.
     */
    private static final String BINDING = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
    private Application app;
    private SharedPreferences callState;
    private long now;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // getActiveCall(app) reads back what saveCallState wrote to this file, so the name must
        // match the one the notifier uses.
        callState = app.getSharedPreferences("fenrerix_native_call_state_v1", Context.MODE_PRIVATE);
        // Every time in a record is an offset from this wall-clock value, so a record built by
        // record() expires one minute after setup.
        now = System.currentTimeMillis();
    }

    /**
     * Only the ids and status vary; the ringing time starts at 0, so the later check shows that
     * updateCallStatus sets it from the time it is given.
     */
    private NativeCallRecord record(String eventId, String callId, CallState status) {
        return new NativeCallRecord(eventId, callId, "room-1", "caller-1", "Caller", "audio", false, status,
            now, 0L, now, now + 60_000L, "huawei", BINDING, "", "", "digest");
    }

    @Test
    public void callStatusMovesOnlyAlongAllowedTransitions() {
        // Seeding a RECEIVED record makes it the active call, the starting point for the
        // transitions below.
        IncomingCallNotifier.saveCallState(callState, record("evt-1", "call-1", CallState.RECEIVED), true);
        assertEquals("evt-1", IncomingCallNotifier.getActiveCall(app).callEventId);

        assertTrue(IncomingCallNotifier.updateCallStatus(app, "evt-1", "call-1", CallState.RINGING, now + 5));
        // A blank event id finds the record by its call id.
        NativeCallRecord ringing = IncomingCallNotifier.getCallState(app, "", "call-1");
        assertEquals(CallState.RINGING, ringing.status);
        assertEquals(now + 5, ringing.ringingAt);

        // Ending the call leaves no active call, and ENDED is terminal: the later move back to
        // RINGING returns false.
        assertTrue(IncomingCallNotifier.updateCallStatus(app, "evt-1", "call-1", CallState.ENDED, now + 9));
        assertNull(IncomingCallNotifier.getActiveCall(app));
        assertFalse(IncomingCallNotifier.updateCallStatus(app, "evt-1", "call-1", CallState.RINGING, now + 10));
    }

    @Test
    public void aCallPushWithoutASessionIsRefusedBeforeAnythingIsStored() {
        // The push has an event type and a call id but no session exists, since this test never
        // logs in; the result carries the reason, and no call is stored.
        LinkedHashMap<String, String> push = new LinkedHashMap<>();
        push.put("eventType", "call_incoming");
        push.put("callId", "call-6");

        NativeIncomingCallCoordinatorResult result = NativeCallHandler.handleIncomingCall(app, push, "huawei");

        assertFalse(result.accepted);
        assertEquals("unauthenticated_session", result.reason);
        assertNull(result.call);
        assertNull(IncomingCallNotifier.getActiveCall(app));
    }

    /**
     * The request id is 43 copies of one letter, the length the task id pattern requires, and the
     * call id names that letter; each entry expires 60,000 ms after it is queued.
     */
    private static RemovedRecord removed(String requestChar, long queuedAtMs) {
        String requestId = new String(new char[43]).replace('\0', requestChar.charAt(0));
        return new RemovedRecord(requestId, "call-" + requestChar, "user-1", "install-1", "device-1",
            queuedAtMs, queuedAtMs + 60_000L);
    }

    @Test
    public void theTaskRemovedQueueKeepsTheEightNewestAndEachRequestOnce() {
        String queue = null;
        // Nine entries, a to i, queued at 1000 to 1008 ms, overflow the eight slots, so call-a
        // drops out. The later "i" at 5000 ms repeats a queued id and is not added again, so the
        // last entry keeps 1008 ms.
        for (int i = 0; i < 9; i++) {
            queue = NativeCallHelper.enqueueTaskRemovedIntent(queue, removed(String.valueOf((char) ('a' + i)), 1_000L + i), 1_000L);
        }
        queue = NativeCallHelper.enqueueTaskRemovedIntent(queue, removed("i", 5_000L), 1_000L);

        java.util.List<RemovedRecord> pending = NativeCallHelper.parsePendingIntents(queue);
        assertEquals(8, pending.size());
        assertEquals("call-b", pending.get(0).callId);
        assertEquals(1_008L, pending.get(7).queuedAtMs);
        // Entries past their expiry are pruned against the caller's time before the new one is added.
        java.util.List<RemovedRecord> later = NativeCallHelper.parsePendingIntents(
            NativeCallHelper.enqueueTaskRemovedIntent(queue, removed("z", 150_000L), 200_000L));
        // At 200,000 ms every earlier entry has expired, the latest at 1008 + 60,000 = 61,008 ms,
        // leaving only call-z, whose expiry at 210,000 ms is still ahead.
        assertEquals(1, later.size());
        assertEquals("call-z", later.get(0).callId);
    }

    /**
     * Fails the test unless resolving the path throws, and the thrown error's provider field holds
     * the expected code.
     */
    private static void assertPdfError(Context context, String path, String code) {
        try {
            NativeCallHelper.resolvePdfFile(context, path);
            fail("expected " + code);
        } catch (Exception e) {
            // Kotlin declares no checked exceptions, so the PDF error is caught as Exception.
            assertEquals(code, ((PushFailureException) e).provider);
        }
    }

    @Test
    public void onlyAPdfInsideTheAppsStorageIsOpened() throws Exception {
        File pdf = new File(app.getFilesDir(), "doc.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.7\n".getBytes(StandardCharsets.US_ASCII));
        }
        File text = new File(app.getFilesDir(), "notes.pdf");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("hello world".getBytes(StandardCharsets.US_ASCII));
        }
        // createTempFile puts the file in the JVM's temp directory, outside getFilesDir(); it
        // still has a valid header, so only its location can fail it.
        File outside = File.createTempFile("outside", ".pdf");
        try (FileOutputStream out = new FileOutputStream(outside)) {
            out.write("%PDF-1.7\n".getBytes(StandardCharsets.US_ASCII));
        }

        // The accepted path comes back canonicalised, so it is compared with the canonical file. A
        // file in app storage without the PDF header gives INVALID_PDF, and a relative path or
        // content URI gives INVALID_PATH.
        assertEquals(pdf.getCanonicalFile(), NativeCallHelper.resolvePdfFile(app, pdf.getAbsolutePath()));
        assertPdfError(app, text.getAbsolutePath(), "INVALID_PDF");
        assertPdfError(app, outside.getAbsolutePath(), "PATH_NOT_ALLOWED");
        assertPdfError(app, "doc.pdf", "INVALID_PATH");
        assertPdfError(app, "content://x/doc.pdf", "INVALID_PATH");
    }
}

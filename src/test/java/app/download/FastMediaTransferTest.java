/*
 * Robolectric tests that drive the fast media transfer method channel from a resumed
 * MainActivity's Dart executor against a local MediaHostServer. The server serves a seeded
 * 200,000-byte buffer, and it records the ranges it was asked for and the chunks it received. Each
 * test calls the channel, pumps the main looper until the reply completes, and checks the reply's
 * value or error code against the server's record. The tests cover whole and resumed range
 * downloads, chunk uploads, request validation, retry and fallback on server errors, and
 * cancellation.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.fenrerix.app.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import mediahost.MediaHostServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Fast media transfer (channel app.fenrerix.app/fast_media_transfer) over the Cronet stand-in to the local media host. */
@RunWith(RobolectricTestRunner.class)
public class FastMediaTransferTest {
    private static final String CH = "app.fenrerix.app/fast_media_transfer";
    /**
     * Filled in setUp from a Random seeded with 7, so the bytes are the same on every run and the
     * server and the assertions agree on them.
     */
    private final byte[] content = new byte[200_000];
    private MediaHostServer host;
    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void setUp() throws Exception {
        new java.util.Random(7).nextBytes(content);
        host = new MediaHostServer(content);
        // The origin is set before the activity is built and cleared in tearDown, so no later test
        // sees this host.
        System.setProperty("fenrerix.media.origin", host.origin());
        activity = Robolectric.buildActivity(MainActivity.class, new Intent()).create().start().resume().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        // Cronet is switched on for every test. disabledCronetAsksForTheCurrentHttpClient switches
        // it off again.
        dart.invokeMethod(CH, "setFastMediaCronetEnabled", Map.of("enabled", true));
    }

    @After
    public void tearDown() {
        System.clearProperty("fenrerix.media.origin");
        host.close();
    }

    /**
     * Waits for at most 500 rounds. Each round idles the main looper so results posted to it run,
     * then waits briefly on the reply. The reply is returned even if it is still unfinished, so
     * the caller's assertions fail rather than hang.
     */
    private DartExecutor.Reply done(DartExecutor.Reply reply) throws InterruptedException {
        for (int i = 0; i < 500 && !reply.done; i++) {
            ShadowLooper.idleMainLooper();
            reply.await(10);
        }
        return reply;
    }

    /**
     * Uses the fixed transferId t1, which cancelStopsARunningTransfer also cancels by. The
     * authorization header is one that the header allow-list accepts.
     */
    private Map<String, Object> download(File dest, long offset) {
        Map<String, Object> a = new HashMap<>();
        a.put("transferId", "t1");
        a.put("url", "https://media.example/v/clip.mp4");
        a.put("destinationPath", dest.getPath());
        a.put("offset", offset);
        a.put("expectedTotalBytes", (long) content.length);
        a.put("headers", Map.of("authorization", "Bearer x"));
        return a;
    }

    @Test
    public void rangeDownloadWritesServedBytesAndResumesFromOffset() throws Exception {
        File dest = new File(activity.getFilesDir(), "media/clip.mp4");
        DartExecutor.Reply whole = done(dart.invokeMethod(CH, "downloadRange", download(dest, 0)));
        assertNull(whole.errorCode);
        // A first attempt that succeeds reports the HTTP/3 transport.
        assertEquals("CRONET_HTTP3", ((Map) whole.value).get("transport"));
        assertArrayEquals(content, Files.readAllBytes(dest.toPath()));

        // Truncates the file to its first 123,456 bytes, so the next call resumes as if an earlier
        // transfer had stopped there.
        Files.write(dest.toPath(), Arrays.copyOf(content, 123_456));
        DartExecutor.Reply resumed = done(dart.invokeMethod(CH, "downloadRange", download(dest, 123_456)));
        // 200,000 minus 123,456 gives 76,544 bytes still to fetch.
        assertEquals((long) content.length - 123_456, ((Map) resumed.value).get("bytesReceived"));
        // The range is inclusive, so it ends at byte 199,999, the last index. Entry 1 is the
        // second request the server saw.
        assertEquals("bytes=123456-199999", host.rangesAsked.get(1));
        assertArrayEquals(content, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void chunkUploadArrivesWholeWithItsHeaders() throws Exception {
        File file = new File(activity.getCacheDir(), "up.bin");
        Files.write(file.toPath(), content);
        // The chunk covers file bytes 1000 through 66,535, which is 65,536 bytes.
        byte[] chunk = Arrays.copyOfRange(content, 1000, 1000 + 65536);
        Map<String, Object> headers = new HashMap<>();
        headers.put("content-type", "application/octet-stream");
        // The inclusive end is 1000 + 65536 - 1 = 66535, matching the offset and length arguments.
        headers.put("content-range", "bytes 1000-66535/200000");
        headers.put("x-upload-session", "sess_1");
        headers.put("x-chunk-index", "1");
        headers.put("x-chunk-sha256", MediaHostServer.sha256(chunk));
        Map<String, Object> a = new HashMap<>();
        a.put("transferId", "u1");
        a.put("url", "https://media.example/upload/sess_1");
        a.put("filePath", file.getPath());
        a.put("offset", 1000);
        a.put("length", 65536);
        a.put("totalBytes", content.length);
        a.put("headers", headers);
        DartExecutor.Reply reply = done(dart.invokeMethod(CH, "uploadChunk", a));
        assertNull(reply.errorCode);
        assertEquals("true", ((Map) reply.value).get("chunkAccepted"));
        // The new upload offset is the chunk's offset plus its length: 1000 + 65536 = 66536.
        assertEquals("66536", ((Map) reply.value).get("uploadOffset"));
        assertEquals(1, host.chunks.size());
        assertArrayEquals(chunk, host.chunks.get(0).body);
        assertEquals("sess_1", host.chunks.get(0).headers.get("x-upload-session"));
        assertEquals("1", host.chunks.get(0).headers.get("x-chunk-index"));
        assertTrue(host.chunks.get(0).headers.get("content-type").startsWith("application/octet-stream"));
    }

    /**
     * Returns the reply's error code, which is null when the call succeeded.
     */
    private String error(String method, Map<String, Object> args) throws InterruptedException {
        return done(dart.invokeMethod(CH, method, args)).errorCode;
    }

    /**
     * Works on a copy, so one valid base map can be varied one key at a time.
     */
    private Map<String, Object> with(Map<String, Object> args, String key, Object value) {
        Map<String, Object> copy = new HashMap<>(args);
        copy.put(key, value);
        return copy;
    }

    /**
     * The chunk is clipped at the end of the content, so a request reaching past the file hashes
     * fewer bytes. contentRange is passed through unchecked, so tests can supply ranges that do
     * not match.
     */
    private Map<String, Object> upload(File file, long offset, long length, String contentRange) {
        byte[] chunk = Arrays.copyOfRange(content, (int) offset, (int) Math.min(content.length, offset + length));
        Map<String, Object> headers = new HashMap<>();
        headers.put("content-type", "application/octet-stream");
        headers.put("content-range", contentRange);
        headers.put("x-upload-session", "sess_1");
        headers.put("x-chunk-index", "0");
        headers.put("x-chunk-sha256", MediaHostServer.sha256(chunk));
        Map<String, Object> a = new HashMap<>();
        a.put("transferId", "u1");
        a.put("url", "https://media.example/upload/sess_1");
        a.put("filePath", file.getPath());
        a.put("offset", offset);
        a.put("length", length);
        a.put("totalBytes", content.length);
        a.put("headers", headers);
        return a;
    }

    @Test
    public void disabledCronetAsksForTheCurrentHttpClient() throws Exception {
        // This reply is read without done(), so the test expects getCapabilities to answer
        // synchronously.
        Map caps = (Map) dart.invokeMethod(CH, "getCapabilities", null).value;
        assertEquals(true, caps.get("effectiveEnabled"));
        assertEquals(Arrays.asList("Fallback-Cronet-Provider"), caps.get("providers"));
        dart.invokeMethod(CH, "setFastMediaCronetEnabled", Map.of("enabled", false));
        File dest = new File(activity.getFilesDir(), "a.mp4");
        assertEquals("CURRENT_HTTP_CLIENT_REQUIRED", error("downloadRange", download(dest, 0)));
        // The server received no request, so the refusal happened before any network use.
        assertTrue(host.rangesAsked.isEmpty());
    }

    @Test
    public void downloadRequestRules() throws Exception {
        Map<String, Object> ok = download(new File(activity.getFilesDir(), "b.mp4"), 0);
        String invalid = "INVALID_DOWNLOAD_REQUEST";
        // host and scheme
        assertEquals(invalid, error("downloadRange", with(ok, "url", "http://media.example/v")));
        assertEquals(invalid, error("downloadRange", with(ok, "url", "https://media.example.evil/v")));
        assertEquals(invalid, error("downloadRange", with(ok, "url", "https://media.example:8443/v")));
        assertEquals(invalid, error("downloadRange", with(ok, "url", "https://u@media.example/v")));
        // destination folder
        assertEquals(invalid, error("downloadRange", with(ok, "destinationPath", "/tmp/b.mp4")));
        assertEquals(invalid, error("downloadRange",
                with(ok, "destinationPath", activity.getFilesDir() + "/../../b.mp4")));
        // header allow-list
        assertEquals(invalid, error("downloadRange", with(ok, "headers", Map.of("cookie", "a=b"))));
        assertEquals(invalid, error("downloadRange", with(ok, "headers", Map.of("authorization", "a\nb"))));
        // range
        assertEquals(invalid, error("downloadRange", with(ok, "offset", (long) content.length)));
        assertEquals("DOWNLOAD_RESUME_MISMATCH", error("downloadRange", with(ok, "offset", 5L)));
        // private hosts only for a debuggable app
        assertEquals(invalid, error("downloadRange", with(ok, "url", "https://127.0.0.1/v")));
        // The test sets the debuggable flag so private addresses can be accepted.
        activity.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(invalid, error("downloadRange", with(ok, "url", "https://172.32.0.1/v")));
        assertEquals(invalid, error("downloadRange", with(ok, "url", "https://10.0.0.999/v")));
        // Checked before the valid call, to show that none of the rejected requests reached the
        // server.
        assertTrue(host.rangesAsked.isEmpty());
        assertNull(error("downloadRange", with(ok, "url", "https://10.0.0.5/v")));
    }

    @Test
    public void uploadRequestRules() throws Exception {
        File file = new File(activity.getCacheDir(), "up.bin");
        Files.write(file.toPath(), content);
        String invalid = "INVALID_UPLOAD_REQUEST";
        // content-range must name exactly this chunk
        assertEquals(invalid, error("uploadChunk", upload(file, 0, 100, "bytes 0-100/200000")));
        // chunk size limits: 1 byte .. 16 MiB, inside the file
        assertEquals(invalid, error("uploadChunk", upload(file, 0, 0, "bytes 0--1/200000")));
        assertEquals(invalid, error("uploadChunk", upload(file, 0, 16777217, "bytes 0-16777216/200000")));
        assertEquals(invalid, error("uploadChunk", upload(file, 199_990, 11, "bytes 199990-200000/200000")));
        // header allow-list and required content type
        Map<String, Object> a = upload(file, 0, 100, "bytes 0-99/200000");
        Map<String, Object> h = new HashMap<>((Map<String, Object>) a.get("headers"));
        // content-type is required, and a different type such as x/y together with the unlisted
        // x-forwarded-for header is also refused.
        h.remove("content-type");
        assertEquals(invalid, error("uploadChunk", with(a, "headers", h)));
        h.put("content-type", "x/y");
        h.put("x-forwarded-for", "1.2.3.4");
        assertEquals(invalid, error("uploadChunk", with(a, "headers", h)));
        // Passing an explicit method of POST is rejected.
        assertEquals(invalid, error("uploadChunk", with(a, "method", "POST")));
        // None of the rejected uploads reached the server.
        assertTrue(host.chunks.isEmpty());
        // the last byte alone is a valid chunk
        assertNull(error("uploadChunk", upload(file, 199_999, 1, "bytes 199999-199999/200000")));
    }

    @Test
    public void failedAttemptsRetryOverHttp2ThenFallBackOrFail() throws Exception {
        File dest = new File(activity.getFilesDir(), "c.mp4");
        // A 503 takes two requests, the HTTP/3 attempt and one retry over HTTP/2, and then asks
        // Dart to fall back to its current client.
        host.failWith = 503;
        assertEquals("CURRENT_HTTP_CLIENT_REQUIRED", error("downloadRange", download(dest, 0)));
        assertEquals(2, host.rangesAsked.size());
        // A 404 adds only one request, making three in all, and fails the transfer outright with
        // no retry.
        host.failWith = 404;
        assertEquals("MEDIA_TRANSFER_FAILED", error("downloadRange", download(dest, 0)));
        assertEquals(3, host.rangesAsked.size());
    }

    @Test
    public void cancelStopsARunningTransfer() throws Exception {
        // Cancelling t1 when nothing is running reports false.
        assertEquals(false, ((Map) dart.invokeMethod(CH, "cancel", Map.of("transferId", "t1")).value).get("cancelled"));
        // The server's 1500 delay keeps the download running while cancel is sent.
        host.delayMillis = 1500;
        DartExecutor.Reply running = dart.invokeMethod(CH, "downloadRange",
                download(new File(activity.getFilesDir(), "d.mp4"), 0));
        assertEquals(true, ((Map) dart.invokeMethod(CH, "cancel", Map.of("transferId", "t1")).value).get("cancelled"));
        assertEquals("TRANSFER_CANCELLED", done(running).errorCode);
        // An id containing a space fails id validation, so it is rejected instead of just not
        // being found.
        assertEquals("INVALID_TRANSFER_ID", dart.invokeMethod(CH, "cancel", Map.of("transferId", "a b")).errorCode);
    }
}

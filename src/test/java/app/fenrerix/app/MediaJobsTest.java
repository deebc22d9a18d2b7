/*
 * Exercises the media channels MainActivity registers: video metadata, story saving, segmenting,
 * merging, rendering and PDF pages. Each is invoked through the engine's Dart executor and polled
 * until the reply is done. Containers and the surface encoder come from the MediaFileHost shadows,
 * so input clips are described sample by sample and output is read back as per-track sample lists.
 * Metadata and frames come from Robolectric's retriever shadow. Each test builds its inputs in the
 * activity's cache or files directory, then checks the reply's value or error code and the written
 * samples' times, flags and first bytes.
 */
package app.fenrerix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.media.MediaFormat;

import app.fenrerix.testhost.MediaFileHost;
import app.fenrerix.testhost.ShadowPdfRenderer;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The media jobs (issue 10), each reached as Dart reaches it after MainActivity starts; metadata is Robolectric's
 * shadow, and the media container and surface encoder are the device's as {@link MediaFileHost} plays it, fed with
 * what a real file would give.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaFileHost.Extractor.class, MediaFileHost.Muxer.class, MediaFileHost.Encoder.class,
    MediaFileHost.EncoderSurface.class})
public class MediaJobsTest {
    // Recreated by startMainActivity before each test; every helper below takes its directories
    // and engine from it.
    private MainActivity activity;

    @Before
    public void startMainActivity() {
        // Registers an H.264 encoder with input and output buffers of 1 << 20 = 1,048,576 bytes,
        // whose codec copies each input buffer to output unchanged.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
            new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        // The activity goes through create, start and resume before any channel is called.
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
    }

    // Arguments are alternating key and value, as in call("in_app_pdf", "inspectPdf", "path", p).
    // Keys are put in order, so a later repeat of a key replaces the earlier value.
    private DartExecutor.Reply call(String channel, String method, Object... keyValues) throws Exception {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        DartExecutor.Reply reply = activity.getFlutterEngine().getDartExecutor()
            .invokeMethod("app.fenrerix.app/" + channel, method, args);
        // A job may answer later on the main thread. Each round therefore waits on the reply, then
        // idles the main looper so anything posted there is delivered. After 500 rounds the reply
        // is returned even if it is still not done.
        for (int i = 0; i < 500 && !reply.done; i++) {
            reply.await(10);
            ShadowLooper.idleMainLooper();
        }
        return reply;
    }

    private File file(String name, int bytes) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        // Zero-filled bytes of the given length, with no media registered in MediaFileHost for the
        // path. A 0-byte file serves as an empty source.
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    /** A clip as the device's extractor reads it: one H.264 track, 10 fps for 3 s, a key frame each second. */
    private File clip(String name, int width, int height, int fill) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        // 30 samples 100_000 us apart with a key every 10th give the documented 3 s at 10 fps,
        // with keys at 0, 1000 and 2000 ms. The fill value is what later checks read from a
        // sample's data[0] to tell clips apart.
        MediaFileHost.put(file.getPath(), MediaFormat.createVideoFormat("video/avc", width, height), 30, 100_000L, 10,
            (byte) fill);
        return file;
    }

    private File clip(String name) throws Exception {
        return clip(name, 1280, 720, 1);
    }

    private static long[] times(List<MediaFileHost.Sample> samples) {
        return samples.stream().mapToLong(sample -> sample.timeUs).toArray();
    }

    @Test
    public void prepareReportsDisplayOrientedMetadataAndWritesAThumbnail() throws Exception {
        File video = file("v.mp4", 64);
        String path = video.getPath();
        // The -270 entry comes back as rotationDegrees 90, and with that quarter turn the 1920 and
        // 1080 values are reported swapped, as width 1080 and height 1920.
        ShadowMediaMetadataRetriever.addMetadata(path, 9, "4000");
        ShadowMediaMetadataRetriever.addMetadata(path, 18, "1920");
        ShadowMediaMetadataRetriever.addMetadata(path, 19, "1080");
        ShadowMediaMetadataRetriever.addMetadata(path, 24, "-270");
        ShadowMediaMetadataRetriever.addMetadata(path, 16, "yes");
        // A frame is registered so the retriever has one to return. Only the written thumbnail's
        // non-zero length is checked.
        ShadowMediaMetadataRetriever.addFrame(path, 200000L, Bitmap.createBitmap(192, 108, Bitmap.Config.ARGB_8888));
        File thumbs = new File(activity.getCacheDir(), "thumbs");

        DartExecutor.Reply reply = call("video_metadata", "prepare",
            "path", path, "messageId", "m1", "thumbnailDirectory", thumbs.getPath());

        assertNull(reply.errorCode);
        Map<?, ?> info = (Map<?, ?>) reply.value;
        assertEquals(4000L, info.get("durationMs"));
        assertEquals(90, info.get("rotationDegrees"));
        assertEquals(1080, info.get("width"));
        assertEquals(1920, info.get("height"));
        assertEquals(true, info.get("hasAudio"));
        File thumbnail = new File((String) info.get("thumbnailPath"));
        assertTrue(thumbnail.getName(), thumbnail.length() > 0);
        // An existing but 0-byte source answers FILE_NOT_FOUND. A call without thumbnailDirectory
        // answers INVALID_ARGUMENT even for the valid path.
        assertEquals("FILE_NOT_FOUND", call("video_metadata", "prepare",
            "path", file("empty.mp4", 0).getPath(), "thumbnailDirectory", thumbs.getPath()).errorCode);
        assertEquals("INVALID_ARGUMENT", call("video_metadata", "prepare", "path", path).errorCode);
    }

    @Test
    public void saveStoryMediaPutsAVideoIntoTheMediaStore() throws Exception {
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Bytes written to this URI land in stored, which is how all 32 source bytes are seen to
        // be copied.
        shadowOf(activity.getContentResolver())
            .registerOutputStream(Uri.parse("content://media/external_primary/video/media/1"), stored);
        // An empty mediaType with mimeType video/mp4 still lands in the video collection under
        // Movies. The directories in fileName are dropped from the display name.
        DartExecutor.Reply reply = call("story_media_saver", "saveStoryMedia",
            "path", file("s.mp4", 32).getPath(), "mediaType", "", "fileName", "a/b/story.mp4", "mimeType", "video/mp4");

        assertNull(reply.errorMessage, reply.errorCode);
        assertEquals("content://media/external_primary/video/media/1", reply.value);
        assertEquals(32, stored.size());
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("story.mp4", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Movies/FenrerixApp", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("FILE_NOT_FOUND", call("story_media_saver", "saveStoryMedia", "path", "/nope").errorCode);
    }

    @Test
    public void segmentVideoStartsAtTheKeyFrameBeforeTheStartAndKeepsTheLength() throws Exception {
        File out = new File(activity.getCacheDir(), "seg/out.mp4");
        // Start 1500 falls between the key frames at 1000 and 2000 ms, so the cut opens at 1000.
        // It keeps the 500 ms length to 1500 ms, giving samples rebased from 0 to 500_000 us.
        DartExecutor.Reply reply = call("story_video_segmenter", "segmentVideo",
            "sourcePath", clip("src.mp4").getPath(), "outputPath", out.getPath(), "startMs", 1500, "endMs", 2000);

        assertNull(reply.errorMessage, reply.errorCode);
        // The key frame at 1000 ms opens the segment, which keeps the requested 500 ms from there.
        List<MediaFileHost.Sample> samples = MediaFileHost.file(out.getPath()).track(0);
        assertArrayEquals(new long[] {0, 100_000, 200_000, 300_000, 400_000, 500_000}, times(samples));
        // Flag bit 1 on the first output sample shows the segment opens on a key frame.
        assertEquals(1, samples.get(0).flags & 1);
        // Equal start and end (5000, 5000) answer INVALID_SEGMENT, even though the source "/a"
        // does not exist.
        assertEquals("INVALID_SEGMENT", call("story_video_segmenter", "segmentVideo",
            "sourcePath", "/a", "outputPath", out.getPath(), "startMs", 5000, "endMs", 5000).errorCode);
    }

    // One entry of the parts list; a null path leaves the key out, as for a placeholder part with
    // no file.
    private static Map<String, Object> part(File path, int index, int durationMs) {
        Map<String, Object> part = new HashMap<>();
        if (path != null) part.put("path", path.getPath());
        part.put("partIndex", index);
        part.put("durationMs", durationMs);
        return part;
    }

    @Test
    public void mergeStoryBatchJoinsThePartsInIndexOrder() throws Exception {
        File out = new File(activity.getCacheDir(), "merged.mp4");
        // Parts arrive as index 2 then 1. Each clip has 30 samples, so output samples 0-29 carry
        // p1's fill 1 and 30-59 carry p2's fill 2. The first p2 sample is shifted by p1's 3000 ms
        // to 3_000_000 us.
        DartExecutor.Reply reply = call("story_video_segmenter", "mergeStoryBatch", "outputPath", out.getPath(),
            "parts", Arrays.asList(part(clip("p2.mp4", 1280, 720, 2), 2, 3000), part(clip("p1.mp4"), 1, 3000)));

        assertNull(reply.errorMessage, reply.errorCode);
        List<MediaFileHost.Sample> samples = MediaFileHost.file(out.getPath()).track(0);
        assertEquals(60, samples.size());
        assertEquals(1, samples.get(29).data[0]);
        assertEquals(2, samples.get(30).data[0]);
        assertEquals(3_000_000L, samples.get(30).timeUs);
        assertEquals("INVALID_MERGE", call("story_video_segmenter", "mergeStoryBatch", "outputPath", out.getPath()).errorCode);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPlaceholderPartBecomesTextFramesAtLeast320Square() throws Exception {
        File out = new File(activity.getCacheDir(), "merged.mp4");
        Map<String, Object> placeholder = part(null, 2, 2000);
        placeholder.put("placeholder", true);
        // The 240x180 clip is cut to 1000 ms, so it gives its samples at 0 through 1000 ms, 11 in
        // all, before the placeholder at index 2.
        DartExecutor.Reply reply = call("story_video_segmenter", "mergeStoryBatch", "outputPath", out.getPath(),
            "parts", Arrays.asList(placeholder, part(clip("small.mp4", 240, 180, 1), 1, 1000)));

        assertNull(reply.errorMessage, reply.errorCode);
        // 11 samples of the first second, then 2 s of placeholder at 15 fps, 66_666 us apart.
        List<MediaFileHost.Sample> samples = MediaFileHost.file(out.getPath()).track(0);
        // 11 + 30 placeholder frames (2 s at 15 fps) = 41. The last, index 40, is placeholder
        // frame 29 at 1_000_000 + 29 * 66_666 = 2_933_314 us.
        assertEquals(41, samples.size());
        assertEquals(1_000_000L + 29 * 66_666L, samples.get(40).timeUs);
        // Sample 11 is the first placeholder frame and decodes as a 320x320 bitmap, although the
        // clip it follows is only 240x180.
        Bitmap frame = BitmapFactory.decodeByteArray(samples.get(11).data, 0, samples.get(11).data.length);
        assertEquals(320, frame.getWidth());
        assertEquals(320, frame.getHeight());
        // The corner keeps the plain background, and at least one other pixel differs; that is all
        // that is checked of the drawn text.
        assertEquals(Color.rgb(18, 18, 18), frame.getPixel(0, 0));
        int[] pixels = new int[320 * 320];
        frame.getPixels(pixels, 0, 320, 0, 0, 320, 320);
        assertTrue("text drawn", Arrays.stream(pixels).anyMatch(pixel -> pixel != Color.rgb(18, 18, 18)));
        // No temporary file named story_placeholder_* may remain in the cache once the merge has
        // replied.
        assertEquals(0, activity.getCacheDir().list((dir, name) -> name.startsWith("story_placeholder_")).length);
    }

    private DartExecutor.Reply render(File out, Object... more) throws Exception {
        // The default request is clip r.mp4, kind video, range 1000 to 2000 ms.
        Object[] args = {"sourcePath", clip("r.mp4").getPath(), "outputPath", out.getPath(), "kind", "video",
            "startMs", 1000, "endMs", 2000};
        // The extra pairs follow the defaults, so in call's map a repeated key would override its
        // default.
        Object[] all = Arrays.copyOf(args, args.length + more.length);
        System.arraycopy(more, 0, all, args.length, more.length);
        return call("media_render", "renderMedia", all);
    }

    @Test
    public void renderMediaExportsTheClippedRangeIntoTheCache() throws Exception {
        File out = new File(activity.getCacheDir(), "render/out.mp4");
        DartExecutor.Reply reply = render(out, "fit", "fit");

        assertNull(reply.errorMessage, reply.errorCode);
        // The reply is the canonical form of the output path, and it comes exactly once.
        assertEquals(out.getCanonicalPath(), reply.value);
        assertEquals(1, reply.replies);
        long[] times = times(MediaFileHost.file(out.getPath()).track(0));
        // 1000 to 2000 ms at 10 fps covers samples at 1000, 1100 through 2000 ms, 11 in all.
        // Rebased, the last lands at 1_000_000 us.
        assertEquals(11, times.length);
        assertEquals(1_000_000L, times[10]);
    }

    @Test
    public void renderMediaClampsTheSpeedBetweenHalfAndDouble() throws Exception {
        File out = new File(activity.getCacheDir(), "o.mp4");
        // Speed 3.0 is clamped to 2, so the last sample's 1_000_000 us offset halves to 500_000.
        // Speed 0.1 is clamped to 0.5, which doubles it to 2_000_000.
        assertNull(render(out, "speed", 3.0, "fit", "crop").errorCode);
        assertEquals(500_000L, times(MediaFileHost.file(out.getPath()).track(0))[10]);
        assertNull(render(out, "speed", 0.1).errorCode);
        assertEquals(2_000_000L, times(MediaFileHost.file(out.getPath()).track(0))[10]);
    }

    private File pdf() throws Exception {
        // The shadow's fields are static, so they are reset before each PDF; tests then set page
        // count and size directly.
        ShadowPdfRenderer.reset();
        File pdf = new File(activity.getFilesDir(), "doc.pdf");
        // Only a header and an end marker: page count and size come from ShadowPdfRenderer. The
        // file's length is echoed back as fileSize.
        Files.write(pdf.toPath(), "%PDF-1.7\n%%EOF\n".getBytes("US-ASCII"));
        return pdf;
    }

    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void inspectPdfAndRenderPageAnswerFromTheDocument() throws Exception {
        File pdf = pdf();
        ShadowPdfRenderer.pageCount = 3;
        DartExecutor.Reply r0 = call("in_app_pdf", "inspectPdf", "path", pdf.getPath());
        assertNull(r0.errorMessage, r0.errorCode);
        Map<?, ?> info = (Map<?, ?>) r0.value;
        assertEquals(3, info.get("pageCount"));
        assertEquals(pdf.length(), info.get("fileSize"));

        // Only width is sent; the reply's height of 396 is derived from the page, not requested.
        DartExecutor.Reply reply = call("in_app_pdf", "renderPage", "path", pdf.getPath(), "pageIndex", 2, "width", 306);
        assertNull(reply.errorMessage, reply.errorCode);
        Map<?, ?> page = (Map<?, ?>) reply.value;
        assertEquals(306, page.get("width"));
        assertEquals(396, page.get("height"));
        byte[] png = (byte[]) page.get("pngBytes");
        // 0x89 is the first byte of the PNG signature, so pngBytes holds an encoded PNG.
        assertEquals(0x89, png[0] & 0xff);
    }

    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void pdfPageAndSizeLimitsAreErrorsOnTheChannel() throws Exception {
        String path = pdf().getPath();
        // 2001 pages is more than inspectPdf accepts.
        ShadowPdfRenderer.pageCount = 2001;
        assertEquals("PAGE_COUNT_LIMIT", call("in_app_pdf", "inspectPdf", "path", path).errorCode);
        ShadowPdfRenderer.pageCount = 2;
        // pageIndex is zero-based, so with 2 pages index 2 is past the end and -1 before the
        // start. Omitting pageIndex answers INVALID_ARGUMENT instead.
        assertEquals("INVALID_PAGE", call("in_app_pdf", "renderPage", "path", path, "pageIndex", 2).errorCode);
        assertEquals("INVALID_PAGE", call("in_app_pdf", "renderPage", "path", path, "pageIndex", -1).errorCode);
        assertEquals("INVALID_ARGUMENT", call("in_app_pdf", "renderPage", "path", path).errorCode);
        // A targetWidth of 63 and a height of 4097 each fall outside the accepted render size.
        assertEquals("INVALID_RENDER_SIZE", call("in_app_pdf", "renderPage", "path", path, "pageIndex", 0, "targetWidth", 63).errorCode);
        assertEquals("INVALID_RENDER_SIZE", call("in_app_pdf", "renderPage", "path", path, "pageIndex", 0, "height", 4097).errorCode);
        // A 200 by 20001 page is refused even though the request names no size.
        ShadowPdfRenderer.pageWidth = 200;
        ShadowPdfRenderer.pageHeight = 20001;
        assertEquals("INVALID_PAGE_DIMENSIONS", call("in_app_pdf", "renderPage", "path", path, "pageIndex", 0).errorCode);
        // The relative path "doc.pdf" is refused, even though a file by that name exists in the
        // files directory.
        assertEquals("INVALID_PATH", call("in_app_pdf", "inspectPdf", "path", "doc.pdf").errorCode);
    }

    @Test
    public void renderMediaChecksKindRangeSourceAndThatTheOutputStaysInTheCache() throws Exception {
        String source = clip("r.mp4").getPath();
        String out = new File(activity.getCacheDir(), "o.mp4").getPath();
        // Kind image is refused outright; audio is used below to reach each later check.
        assertEquals("INVALID_MEDIA_KIND", call("media_render", "renderMedia", "sourcePath", source, "outputPath", out,
            "kind", "image", "endMs", 1000).errorCode);
        assertEquals("INVALID_TRIM_RANGE", call("media_render", "renderMedia", "sourcePath", source, "outputPath", out,
            "kind", "audio", "startMs", -500, "endMs", 0).errorCode);
        // A 0-byte source counts as missing.
        assertEquals("SOURCE_MISSING", call("media_render", "renderMedia", "sourcePath", file("e.mp4", 0).getPath(),
            "outputPath", out, "kind", "audio", "endMs", 1000).errorCode);
        // The sibling shares the cache path as a string prefix but is another directory, and the
        // escape climbs out through "..". The cache directory itself is no file inside it. Each
        // answers INVALID_OUTPUT.
        String sibling = activity.getCacheDir().getPath() + "2/o.mp4";
        String escape = activity.getCacheDir().getPath() + "/../files/o.mp4";
        for (String bad : new String[] {sibling, escape, activity.getCacheDir().getPath()}) {
            assertEquals(bad, "INVALID_OUTPUT", call("media_render", "renderMedia", "sourcePath", source,
                "outputPath", bad, "kind", "audio", "endMs", 1000).errorCode);
        }
        // A missing overlay fails a video request as OVERLAY_MISSING.
        assertEquals("OVERLAY_MISSING", call("media_render", "renderMedia", "sourcePath", source, "outputPath", out,
            "kind", "video", "endMs", 1000, "overlayPath", "/nope.png").errorCode);
    }

    @Test
    public void aFailedExportRepliesOnceAndLeavesNoOutput() throws Exception {
        // An 8-byte file already sits at the output path, so the failed export can be seen to
        // remove it.
        File out = file("old.mp4", 8);
        // The source passes the existence check but holds no media, so the error is
        // MEDIA_EXPORT_FAILED rather than a validation code.
        DartExecutor.Reply reply = call("media_render", "renderMedia", "sourcePath", file("junk.mp4", 16).getPath(),
            "outputPath", out.getPath(), "kind", "audio", "endMs", 1000, "speed", 0.1);

        assertEquals("MEDIA_EXPORT_FAILED", reply.errorCode);
        // Idling once more lets any late second reply arrive before replies is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, reply.replies);
        assertTrue(!out.exists());
    }
}

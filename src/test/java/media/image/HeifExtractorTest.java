/*
 * Builds small ISO box files in memory to test two extractors: HeifExtractor, expected to publish
 * a HEIC image track whose metadata locates a video held in an mpvd box and then read that video
 * to its end, and FormatAwareExtractor, whose argument picks a motion-photo reader (0) or a still
 * reader (1). Each test assembles ftyp, free and mpvd boxes with box and concat and checks tracks,
 * metadata and final position.
 */
package media.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import androidx.media3.extractor.metadata.mp4.MotionPhotoMetadata;
import media.FakeExtractorInput;
import media.FakeExtractorOutput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeifExtractorTest {
    /**
     * Each box is a four-byte big-endian size counting its 8-byte header, then the type in ASCII,
     * then the payloads; box("free", new byte[8]) is 16 bytes.
     */
    private static byte[] box(String type, byte[]... payloads) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] payload : payloads) {
            body.writeBytes(payload);
        }
        return ByteBuffer.allocate(8 + body.size()).putInt(8 + body.size())
                .put(type.getBytes(StandardCharsets.US_ASCII)).put(body.toByteArray()).array();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    /**
     * FTYP is 24 bytes (8 header, "heic", 4 zero bytes, "mif1heic") and META 16, so a box after
     * both starts at offset 40.
     */
    private static final byte[] FTYP = box("ftyp", ascii("heic"), new byte[4], ascii("mif1heic"));
    private static final byte[] META = box("free", new byte[8]);

    @Test
    public void motionPhotoPublishesTheHeicTrackWithWhereTheVideoLies() throws Exception {
        byte[] video = concat(box("ftyp", ascii("isom"), new byte[4], ascii("isom")), box("mdat", new byte[16]));
        // The video is a 20-byte ftyp plus a 24-byte mdat, 44 bytes; wrapped in mpvd it adds 52,
        // making the file 92 bytes.
        byte[] file = concat(FTYP, META, box("mpvd", video));
        HeifExtractor extractor = new HeifExtractor();
        FakeExtractorInput input = new FakeExtractorInput(file);
        assertTrue(extractor.sniff(input));
        // Sniffing only peeks, so this returns the peek position to 0 before extraction reads the
        // same input.
        input.resetPeekPosition();

        FakeExtractorOutput output = FakeExtractorOutput.extract(extractor, input);
        FakeExtractorOutput.Track image = output.tracks.get(1024);
        assertEquals(4, image.type);
        assertEquals("image/heic", image.format.m);
        MotionPhotoMetadata metadata = (MotionPhotoMetadata) image.format.k.entries[0];
        int mpvdStart = FTYP.length + META.length;
        assertEquals(0, metadata.photoStartPosition);
        // The photo is everything before the mpvd box, 40 bytes; the video starts after that box's
        // 8-byte header, at 48.
        assertEquals(mpvdStart, metadata.photoSize);
        assertEquals(mpvdStart + 8, metadata.videoStartPosition);
        assertEquals(video.length, metadata.videoSize);
        // The embedded MP4 reader ran over the video box to its end.
        assertEquals(file.length, input.getPosition());
        assertTrue(output.tracksEnded);
    }

    @Test
    public void aVideoBoxThatHoldsNoMp4EndsWithTheImageTrackOnly() throws Exception {
        // The mpvd payload is 12 zero bytes with no MP4 boxes, so only the image track should
        // appear, with no samples.
        byte[] file = concat(FTYP, box("mpvd", new byte[12]));
        FakeExtractorOutput output = FakeExtractorOutput.extract(new HeifExtractor(), new FakeExtractorInput(file));
        assertEquals(1, output.tracks.size());
        assertTrue(output.tracks.get(1024).samples.isEmpty());
        assertTrue(output.tracksEnded);
        assertFalse(output.seekMap.isSeekable());
    }

    @Test
    public void aStillHeicIsAMotionPhotoOnlyForTheStillReader() throws Exception {
        byte[] file = concat(FTYP, META);
        assertFalse(new FormatAwareExtractor(0).sniff(new FakeExtractorInput(file)));
        // The still reader is expected to reject a bare isom ftyp box too, so any ftyp box alone
        // is not enough.
        assertFalse(new FormatAwareExtractor(1).sniff(new FakeExtractorInput(box("ftyp", ascii("isom"), new byte[4]))));

        FormatAwareExtractor still = new FormatAwareExtractor(1);
        assertTrue(still.sniff(new FakeExtractorInput(file)));
        FakeExtractorOutput.Track track =
                FakeExtractorOutput.extract(still, new FakeExtractorInput(file)).tracks.get(1024);
        assertEquals("image/heif", track.format.m);
        assertArrayEquals(file, track.data.toByteArray());
        assertEquals(1, track.samples.size());
    }

    @Test
    public void theMotionPhotoReaderReadsAFileWithoutAVideoBoxToItsEnd() throws Exception {
        FakeExtractorOutput output =
                FakeExtractorOutput.extract(new FormatAwareExtractor(0), new FakeExtractorInput(concat(FTYP, META)));
        assertTrue(output.tracks.isEmpty());
        assertTrue(output.tracksEnded);
    }
}

/*
 * Checks that ImageExtractor, built with different arguments, accepts only its own format when
 * sniffing and then emits the whole file as a single sample on one track with id 1024, ends tracks
 * and gives an unseekable seek map. The byte arrays are just headers long enough for sniffing, and
 * the extracted sample is expected to match the input byte for byte.
 */
package media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageExtractorTest {
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0,
            (byte) 0xFF, (byte) 0xD9};
    private static final byte[] BMP = {'B', 'M', 30, 0, 0, 0, 0, 0, 0, 0, 26, 0, 0, 0};

    @Test
    public void pngVariantSniffsItsSignatureAndOutputsTheFileAsOneImageSample() throws Exception {
        androidx.media3.extractor.Extractor extractor = new ImageExtractor(1, (byte) 0);
        assertTrue(extractor.sniff(new FakeExtractorInput(PNG)));
        assertFalse(extractor.sniff(new FakeExtractorInput(JPEG)));

        FakeExtractorOutput output = FakeExtractorOutput.extract(extractor, new FakeExtractorInput(PNG));
        FakeExtractorOutput.Track track = output.tracks.get(1024);
        assertEquals(1, output.tracks.size());
        assertEquals(4, track.type);
        assertEquals("image/png", track.format.m);
        assertArrayEquals(PNG, track.data.toByteArray());
        assertEquals(1, track.samples.size());
        // Index 2 of a sample row is its size, so the one sample covers all 16 PNG bytes.
        assertEquals(PNG.length, track.samples.get(0)[2]);
        assertTrue(output.tracksEnded);
        assertFalse(output.seekMap.isSeekable());
    }

    @Test
    public void everyOtherFormatGetsTheBmpReader() throws Exception {
        // The test expects the BMP reader for this argument; rejecting PNG shows it is not the PNG
        // variant.
        androidx.media3.extractor.Extractor extractor = new ImageExtractor(2, (byte) 0);
        assertTrue(extractor.sniff(new FakeExtractorInput(BMP)));
        assertFalse(extractor.sniff(new FakeExtractorInput(PNG)));
        assertEquals("image/bmp", FakeExtractorOutput.extract(extractor, new FakeExtractorInput(BMP))
                .tracks.get(1024).format.m);
    }

    @Test
    public void jpegReadsAsAStillImageWithEitherFlag() throws Exception {
        // Flags 0 and 1 must behave alike for JPEG, so each gets the same sniff and extraction
        // checks on a fresh extractor.
        for (int flag : new int[] {0, 1}) {
            androidx.media3.extractor.Extractor extractor = new ImageExtractor(flag);
            assertTrue(extractor.sniff(new FakeExtractorInput(JPEG)));
            assertFalse(extractor.sniff(new FakeExtractorInput(BMP)));
            FakeExtractorOutput.Track track =
                    FakeExtractorOutput.extract(extractor, new FakeExtractorInput(JPEG)).tracks.get(1024);
            assertEquals("image/jpeg", track.format.m);
            assertArrayEquals(JPEG, track.data.toByteArray());
        }
    }
}

// Stand-in for androidx.media3.extractor.heif.HeifSniffer (media3-extractor), under the name the code calls (I = sniff):
// a HEIF file starts with an ftyp box naming heic/heix/mif1; a motion photo also has an mpvd box among the top-level boxes.
package d4;

import java.io.EOFException;
import java.io.IOException;

import androidx.media3.common.util.ParsableByteArray;
import w1.k_2;

public final class c_2 {
    private static final int[] BRANDS = {0x68656963 /* heic */, 0x68656978 /* heix */, 0x6d696631 /* mif1 */};

    private c_2() {
    }

    public static boolean I(k_2 input, boolean sniffMotionPhoto) {
        try {
            ParsableByteArray header = new ParsableByteArray(8);
            if (!input.peekFully(header.data, 0, 8, true)) {
                return false;
            }
            long ftypSize = header.readUnsignedInt();
            if (header.readInt() != 0x66747970 /* ftyp */ || ftypSize < 16 || ftypSize > 4096) {
                return false;
            }
            // Major brand, minor version, then compatible brands.
            ParsableByteArray body = new ParsableByteArray((int) ftypSize - 8);
            input.peekFully(body.data, 0, (int) ftypSize - 8, false);
            boolean brandFound = false;
            for (int i = 0; i < (ftypSize - 8) / 4; i++) {
                int brand = body.readInt();
                for (int known : BRANDS) {
                    brandFound |= i != 1 && brand == known;
                }
            }
            if (!brandFound || !sniffMotionPhoto) {
                return brandFound;
            }
            while (input.peekFully(header.data, 0, 8, true)) {
                header.setPosition(0);
                long size = header.readUnsignedInt();
                if (header.readInt() == 0x6d707664 /* mpvd */) {
                    return true;
                }
                if (size < 8 || !input.advancePeekPosition((int) size - 8, true)) {
                    return false;
                }
            }
            return false;
        } catch (EOFException e) {
            return false;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}

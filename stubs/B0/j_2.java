// Stand-in for androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory (media3-extractor): flags and closed-caption
// formats; the code only constructs it.
package B0;

import java.util.List;

public final class j_2 {
    public final int flags;
    public final List<?> closedCaptionFormats;

    public j_2(int flags, List<?> closedCaptionFormats) {
        this.flags = flags;
        this.closedCaptionFormats = closedCaptionFormats;
    }
}

// Stand-in for androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory (media3-extractor): flags and closed-caption
// formats; the code only constructs it.
package androidx.media3.extractor.ts;

import java.util.List;

public final class DefaultTsPayloadReaderFactory {
    public final int flags;
    public final List<?> closedCaptionFormats;

    public DefaultTsPayloadReaderFactory(int flags, List<?> closedCaptionFormats) {
        this.flags = flags;
        this.closedCaptionFormats = closedCaptionFormats;
    }
}

// Stand-in for androidx.media3.extractor.ts.TsExtractor (media3-extractor): the library's FACTORY lambda makes it here;
// this stand-in recognises no stream (sniff is false), so no extractor chain picks it.
package androidx.media3.extractor.ts;

import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.extractor.text.SubtitleParser;

public final class TsExtractor extends w1.UnrecognizedStreamExtractor {
    public TsExtractor(int mode, int flags, SubtitleParser.Factory subtitleParserFactory, TimestampAdjuster timestampAdjuster, DefaultTsPayloadReaderFactory payloadReaderFactory) {
    }
}

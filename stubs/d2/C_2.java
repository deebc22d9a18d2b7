// Stand-in for androidx.media3.extractor.ts.TsExtractor (media3-extractor): the library's FACTORY lambda makes it here;
// this stand-in recognises no stream (sniff is false), so no extractor chain picks it.
package d2;

import androidx.media3.common.util.TimestampAdjuster;

public final class C_2 extends w1.UnrecognizedStreamExtractor {
    public C_2(int mode, int flags, O4.d subtitleParserFactory, TimestampAdjuster timestampAdjuster, B0.j_2 payloadReaderFactory) {
    }
}

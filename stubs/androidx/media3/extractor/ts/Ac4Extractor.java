// Stand-in for androidx.media3.extractor.ts.Ac4Extractor (media3-extractor): the library's FACTORY lambda makes it here;
// this stand-in recognises no stream (sniff is false), so no extractor chain picks it.
package androidx.media3.extractor.ts;

public final class Ac4Extractor extends w1.UnrecognizedStreamExtractor {
}

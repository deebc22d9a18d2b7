// Stand-in for androidx.media3.extractor.amr.AmrExtractor (media3-extractor): the library's FACTORY lambda makes it here;
// this stand-in recognises no stream (sniff is false), so no extractor chain picks it.
package androidx.media3.extractor.amr;

public final class AmrExtractor extends w1.UnrecognizedStreamExtractor {
}

// Stand-in for androidx.media3.extractor.amr.AmrExtractor (media3-extractor): the library's FACTORY lambda makes it here;
// this stand-in recognises no stream (sniff is false), so no extractor chain picks it.
package x1;

public final class a_2 extends w1.UnrecognizedStreamExtractor {
}

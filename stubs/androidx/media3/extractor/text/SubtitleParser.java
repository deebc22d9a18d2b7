// Stand-in for androidx.media3.extractor.text.SubtitleParser (media3-extractor): only its Factory type and
// Factory.UNSUPPORTED are used here.
package androidx.media3.extractor.text;

public interface SubtitleParser {
    interface Factory {
        Factory UNSUPPORTED = new Factory() {
        };
    }
}

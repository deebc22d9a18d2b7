// Stand-in for androidx.media3.extractor.ExtractorsFactory (media3-extractor): createExtractors.
package androidx.media3.extractor;

public interface ExtractorsFactory {
    Extractor[] createExtractors();
}

// Stand-in for androidx.media3.extractor.ExtractorOutput (media3-extractor), under the names the code calls:
// N = track(id, type), B = endTracks, x = seekMap.
package androidx.media3.extractor;

public interface ExtractorOutput {
    TrackOutput N(int id, int type);

    void B();

    void x(SeekMap.Unseekable seekMap);
}

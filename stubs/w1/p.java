// Stand-in for androidx.media3.extractor.ExtractorOutput (media3-extractor), under the names the code calls:
// N = track(id, type), B = endTracks, x = seekMap.
package w1;

public interface p {
    G_2 N(int id, int type);

    void B();

    void x(s_2 seekMap);
}

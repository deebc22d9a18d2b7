// Stand-in for androidx.media3.extractor.ExtractorOutput (media3-extractor), under the names the code calls:
// getStream = track(id, type), close = endTracks, startTrack = seekMap.
package output;

public interface StreamOutput {
    Stream getStream(int id, int type);

    void close();

    void startTrack(StreamEvent event);
}

// Stand-in for androidx.media3.extractor.TrackOutput (media3-extractor); the code calls none of its members.
package output;

public interface Stream {
}

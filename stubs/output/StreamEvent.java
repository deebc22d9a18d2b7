// Stand-in for androidx.media3.extractor.SeekMap (media3-extractor); the code calls none of its members.
package output;

public interface StreamEvent {
}

// Stand-in for androidx.media3.extractor.text.SubtitleParser.Factory (media3-extractor); the code calls none of its members.
package forwarding;

public interface ResponseFactory {
}

// Stand-in for androidx.media3.extractor.text.SubtitleParser.Factory (media3-extractor) as a type.
package O4;

public interface d {
}

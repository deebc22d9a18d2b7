// Stand-in for androidx.media3.extractor.text.SubtitleTranscodingTrackOutput (media3-extractor): a text track output that
// would transcode subtitles for the wrapped output; tracksEnded = shouldSuppressParsingErrors.
package forwarding;

import output.Stream;

public final class ForwardingStream implements Stream {
    public final Stream delegate;
    public final ResponseFactory subtitleParserFactory;
    public boolean tracksEnded;

    public ForwardingStream(Stream delegate, ResponseFactory subtitleParserFactory) {
        this.delegate = delegate;
        this.subtitleParserFactory = subtitleParserFactory;
    }
}

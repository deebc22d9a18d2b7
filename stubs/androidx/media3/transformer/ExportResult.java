// Stand-in for media3's androidx.media3.transformer.ExportResult.
package androidx.media3.transformer;

/**
 * Only the duration and the file size are kept here, while media3's ExportResult also reports
 * bitrates, codecs, frame counts and more.
 */
public final class ExportResult {
    public final long durationMs;
    public final long fileSizeBytes;

    ExportResult(long durationMs, long fileSizeBytes) {
        this.durationMs = durationMs;
        this.fileSizeBytes = fileSizeBytes;
    }
}

// Stand-in for media3's DASH androidx.media3.exoplayer.dash.manifest.RangedUri: a byte range of a URI that is
// relative to a base URL.
package androidx.media3.exoplayer.dash.manifest;

public final class RangedUri {
    public final long start;
    public final long length;
    public final String referenceUri;

    public RangedUri(String referenceUri, long start, long length) {
        this.referenceUri = referenceUri == null ? "" : referenceUri;
        this.start = start;
        this.length = length;
    }
}

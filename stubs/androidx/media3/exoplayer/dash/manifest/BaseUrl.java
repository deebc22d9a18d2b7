// Stand-in for media3's DASH androidx.media3.exoplayer.dash.manifest.BaseUrl.
package androidx.media3.exoplayer.dash.manifest;

public final class BaseUrl {
    public final String url;

    public BaseUrl(String url) {
        this.url = url;
    }
}

// Stand-in for androidx.media3.common.Metadata (media3-common): a list of metadata entries (Metadata.Entry, one piece of
// metadata).
package androidx.media3.common;

public final class Metadata {
    public final Entry[] entries;

    public Metadata(Entry[] entries) {
        this.entries = entries;
    }

    public interface Entry {
    }
}

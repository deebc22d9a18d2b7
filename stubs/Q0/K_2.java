// Stand-in for androidx.media3.common.Metadata (media3-common): a list of metadata entries.
package Q0;

public final class K_2 {
    public final J_2[] entries;

    public K_2(J_2[] entries) {
        this.entries = entries;
    }
}

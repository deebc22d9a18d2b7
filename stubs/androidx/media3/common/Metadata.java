// Stand-in for androidx.media3.common.Metadata (media3-common): a list of metadata entries.
package androidx.media3.common;

import Q0.J_2;

public final class Metadata {
    public final J_2[] entries;

    public Metadata(J_2[] entries) {
        this.entries = entries;
    }
}

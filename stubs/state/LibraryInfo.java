// Stand-in for media3's androidx.media3.common.MediaLibraryInfo (name = its tag).
package state;

public final class LibraryInfo {
    public static final String name = "AndroidXMedia3";

    private LibraryInfo() {
    }
}

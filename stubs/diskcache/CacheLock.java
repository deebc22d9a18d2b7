// Stand-in for com.bumptech.glide.disklrucache.DiskLruCache (Glide): the state its Editor reads, and completeEdit (R8's
// accessor of the private method); this stand-in keeps no journal, so completing an edit changes nothing.
package diskcache;

import java.io.File;

public final class CacheLock {
    public final File directory;
    public final int valueCount;

    public CacheLock(File directory, int valueCount) {
        this.directory = directory;
        this.valueCount = valueCount;
    }

    public static void completeEdit(CacheLock cache, Object editor, boolean success) {
    }
}

// Stand-in for com.bumptech.glide.disklrucache.DiskLruCache.Entry (Glide): an entry's files while written and its editor.
package diskcache;

import java.io.File;

public final class CacheEntry {
    public Object currentEditor;
    public boolean readable;
    public File[] dirtyFiles;
}

// Stand-in for media3's androidx.media3.datasource.DataSpec: where and what range of data to read.
package androidx.media3.datasource;

import android.net.Uri;
import java.util.Collections;
import java.util.Map;

public final class DataSpec {
    public final Uri uri;
    public final int httpMethod;
    public final byte[] httpBody;
    public final Map<String, String> httpRequestHeaders;
    public final long position;
    public final long length;
    public final String key;
    public final int flags;

    public DataSpec(Uri uri) {
        this(uri, 1, null, Collections.emptyMap(), 0, -1, null, 0);
    }

    /**
     * Unlike media3, position and length go unchecked here; media3 rejects a negative position and
     * a length that is neither positive nor -1.
     */
    public DataSpec(Uri uri, int httpMethod, byte[] httpBody, Map<String, String> httpRequestHeaders,
            long position, long length, String key, int flags) {
        this.uri = uri;
        this.httpMethod = httpMethod;
        this.httpBody = httpBody;
        this.httpRequestHeaders = Collections.unmodifiableMap(httpRequestHeaders);
        this.position = position;
        this.length = length;
        this.key = key;
        this.flags = flags;
    }
}

// Stand-in for media3's androidx.media3.common.util.UriUtil, handing on to java.net.URI's RFC 3986 resolution.
package androidx.media3.common.util;

import android.net.Uri;
import java.net.URI;

public final class UriUtil {
    private UriUtil() {
    }

    public static Uri resolveToUri(String baseUri, String referenceUri) {
        return Uri.parse(URI.create(baseUri == null ? "" : baseUri).resolve(referenceUri == null ? "" : referenceUri).toString());
    }
}

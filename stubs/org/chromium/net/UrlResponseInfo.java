// Stand-in for org.chromium.net.UrlResponseInfo (Cronet API): status and headers of a response.
package org.chromium.net;

import java.util.List;
import java.util.Map;

public final class UrlResponseInfo {
    private final int status;
    private final Map<String, List<String>> headers;
    private final String protocol;

    UrlResponseInfo(int status, Map<String, List<String>> headers, String protocol) {
        this.status = status;
        this.headers = headers;
        this.protocol = protocol;
    }

    public int getHttpStatusCode() {
        return status;
    }

    public Map<String, List<String>> getAllHeaders() {
        return headers;
    }

    public String getNegotiatedProtocol() {
        return protocol;
    }
}

// Stand-in for org.chromium.net.CronetEngine (Cronet API), handing requests on to the JDK's HTTP client.
// Setting: system property "fenrerix.media.origin" (e.g. http://127.0.0.1:PORT) sends every request to that origin
// instead of the URL's own scheme/host/port (like Cronet's host-resolver rules); unset, URLs are called as they are.
package org.chromium.net;

import java.net.http.HttpClient;
import java.util.concurrent.Executor;

public class CronetEngine {
    final HttpClient client;
    final boolean quic;

    CronetEngine(boolean quic, boolean http2) {
        this.quic = quic;
        client = HttpClient.newBuilder().version(http2 ? HttpClient.Version.HTTP_2 : HttpClient.Version.HTTP_1_1)
                .followRedirects(HttpClient.Redirect.NEVER).build();
    }

    public UrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
        return new UrlRequest.Builder(this, url, callback, executor);
    }

    public void shutdown() {
    }

    public static class Builder {
        private boolean quic;
        private boolean http2 = true;

        public Builder enableQuic(boolean value) {
            quic = value;
            return this;
        }

        public Builder enableHttp2(boolean value) {
            http2 = value;
            return this;
        }

        public CronetEngine build() {
            return new CronetEngine(quic, http2);
        }
    }
}

// Stand-in for org.chromium.net.UrlRequest (Cronet API): one request, its callbacks run on the given executor.
package org.chromium.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class UrlRequest {
    public abstract static class Callback {
        public abstract void onRedirectReceived(UrlRequest request, UrlResponseInfo info, String newLocationUrl)
                throws Exception;

        public abstract void onResponseStarted(UrlRequest request, UrlResponseInfo info) throws Exception;

        public abstract void onReadCompleted(UrlRequest request, UrlResponseInfo info, ByteBuffer byteBuffer)
                throws Exception;

        public abstract void onSucceeded(UrlRequest request, UrlResponseInfo info);

        public abstract void onFailed(UrlRequest request, UrlResponseInfo info, CronetException error);

        public void onCanceled(UrlRequest request, UrlResponseInfo info) {
        }
    }

    public static final class Builder {
        final CronetEngine engine;
        final String url;
        final Callback callback;
        final Executor executor;
        String method = "GET";
        final List<String[]> headers = new ArrayList<>();
        UploadDataProvider upload;

        Builder(CronetEngine engine, String url, Callback callback, Executor executor) {
            this.engine = engine;
            this.url = url;
            this.callback = callback;
            this.executor = executor;
        }

        public Builder setHttpMethod(String value) {
            method = value;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(new String[] { name, value });
            return this;
        }

        public Builder setUploadDataProvider(UploadDataProvider provider, Executor uploadExecutor) {
            upload = provider;
            return this;
        }

        public Builder disableCache() {
            return this;
        }

        public UrlRequest build() {
            return new UrlRequest(this);
        }
    }

    private final Builder spec;
    private volatile boolean canceled;
    private volatile boolean done;
    private InputStream body;
    private UrlResponseInfo info;

    UrlRequest(Builder spec) {
        this.spec = spec;
    }

    private static URI target(String url) {
        URI uri = URI.create(url);
        String origin = System.getProperty("fenrerix.media.origin");
        if (origin == null || origin.isEmpty()) {
            return uri;
        }
        return URI.create(origin + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
    }

    public void start() {
        spec.executor.execute(() -> {
            try {
                URI uri = target(spec.url);
                HttpRequest.Builder request = HttpRequest.newBuilder(uri);
                if ("http".equalsIgnoreCase(uri.getScheme())) {
                    // plain-text hosts (the local media-host replacement) speak HTTP/1.1
                    request.version(java.net.http.HttpClient.Version.HTTP_1_1);
                }
                for (String[] header : spec.headers) {
                    // the JDK client sets these itself
                    if (!header[0].equalsIgnoreCase("content-length")) {
                        request.header(header[0], header[1]);
                    }
                }
                request.method(spec.method, spec.upload == null ? HttpRequest.BodyPublishers.noBody()
                        : HttpRequest.BodyPublishers.ofByteArray(spec.upload.bytes));
                HttpResponse<InputStream> response = spec.engine.client.send(request.build(),
                        HttpResponse.BodyHandlers.ofInputStream());
                body = response.body();
                info = new UrlResponseInfo(response.statusCode(), response.headers().map(),
                        response.version() == java.net.http.HttpClient.Version.HTTP_2 ? "h2" : "http/1.1");
                if (canceled) {
                    finishCanceled();
                    return;
                }
                spec.callback.onResponseStarted(this, info);
            } catch (Throwable t) {
                fail(t);
            }
        });
    }

    public void read(ByteBuffer buffer) {
        spec.executor.execute(() -> {
            try {
                if (canceled) {
                    finishCanceled();
                    return;
                }
                byte[] chunk = new byte[buffer.remaining()];
                int n = body.read(chunk);
                if (n < 0) {
                    body.close();
                    done = true;
                    spec.callback.onSucceeded(this, info);
                    return;
                }
                buffer.put(chunk, 0, n);
                spec.callback.onReadCompleted(this, info, buffer);
            } catch (Throwable t) {
                fail(t);
            }
        });
    }

    public void cancel() {
        canceled = true;
        if (info != null && !done) {
            spec.executor.execute(this::finishCanceled);
        }
    }

    public boolean isDone() {
        return done;
    }

    private synchronized void finishCanceled() {
        if (done) {
            return;
        }
        done = true;
        try {
            if (body != null) {
                body.close();
            }
        } catch (IOException ignored) {
        }
        spec.callback.onCanceled(this, info);
    }

    private synchronized void fail(Throwable t) {
        if (done) {
            return;
        }
        done = true;
        spec.callback.onFailed(this, info, t instanceof CronetException ? (CronetException) t
                : new CronetException(t.getClass().getSimpleName(), t));
    }
}

// Stand-in for the media host (media.example): serves byte ranges of one file (GET + Range -> 206 + content-range) and
// takes chunk PUTs (content-range, x-upload-session, x-chunk-index, x-chunk-sha256, content-type checked), on
// 127.0.0.1 at an ephemeral port. Point the app at it with System property "fenrerix.media.origin" = origin().
package mediahost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MediaHostServer implements AutoCloseable {
    private static final Pattern RANGE = Pattern.compile("^bytes=([0-9]+)-([0-9]*)$");
    private static final Pattern CONTENT_RANGE = Pattern.compile("^bytes ([0-9]+)-([0-9]+)/([0-9]+)$");

    /** One received chunk: its headers (lower-case names) and body. */
    public static final class Chunk {
        public final Map<String, String> headers;
        public final byte[] body;

        Chunk(Map<String, String> headers, byte[] body) {
            this.headers = headers;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final byte[] content;
    public final List<Chunk> chunks = Collections.synchronizedList(new ArrayList<>());
    public final List<String> rangesAsked = Collections.synchronizedList(new ArrayList<>());
    /** Status to answer the next requests with instead of serving (0 = serve). */
    public volatile int failWith;
    /** Wait before answering (to leave time for a cancel). */
    public volatile long delayMillis;

    public MediaHostServer(byte[] content) throws IOException {
        this.content = content;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if ("GET".equals(exchange.getRequestMethod())) {
                rangesAsked.add(exchange.getRequestHeaders().getFirst("Range"));
            }
            if (failWith != 0) {
                exchange.sendResponseHeaders(failWith, -1);
                return;
            }
            if ("GET".equals(exchange.getRequestMethod())) {
                serveRange(exchange);
            } else if ("PUT".equals(exchange.getRequestMethod())) {
                takeChunk(exchange, body);
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
        }
    }

    private void serveRange(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m == null || !m.matches()) {
            exchange.sendResponseHeaders(200, content.length);
            exchange.getResponseBody().write(content);
            return;
        }
        long start = Long.parseLong(m.group(1));
        long end = m.group(2).isEmpty() ? content.length - 1 : Math.min(Long.parseLong(m.group(2)), content.length - 1);
        if (start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(206, end - start + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content, (int) start, (int) (end - start + 1));
        }
    }

    private void takeChunk(HttpExchange exchange, byte[] body) throws IOException {
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        Matcher m = CONTENT_RANGE.matcher(headers.getOrDefault("content-range", ""));
        boolean ok = m.matches() && headers.containsKey("x-upload-session") && headers.containsKey("x-chunk-index")
                && headers.containsKey("content-type")
                && Long.parseLong(m.group(2)) - Long.parseLong(m.group(1)) + 1 == body.length
                && sha256(body).equalsIgnoreCase(headers.getOrDefault("x-chunk-sha256", ""));
        if (!ok) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        chunks.add(new Chunk(headers, body));
        long next = Long.parseLong(m.group(2)) + 1;
        exchange.getResponseHeaders().set("Upload-Offset", String.valueOf(next));
        exchange.getResponseHeaders().set("X-Chunk-Accepted", "true");
        exchange.getResponseHeaders().set("X-Upload-Complete", String.valueOf(next == Long.parseLong(m.group(3))));
        exchange.sendResponseHeaders(200, -1);
    }

    public static String sha256(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

// Stand-in for the app's backend servers (https://push.example, https://backend.example, https://chat-service.example):
// an HTTPS server on 127.0.0.1 (ephemeral port, a certificate made for those host names) behind a CONNECT proxy
// (127.0.0.1, ephemeral port). The host part points the JVM's proxy setting at proxyAddress() and trusts
// sslContext(); the code's URLs stay as they are. Every request is kept; each path answers with a status the host
// sets (200 by default; the call endpoints answer as the backend does); a request without the expected bearer token gets 401, a body that is not JSON gets 400.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class BackendServer implements AutoCloseable {
    public static final List<String> HOSTS = Arrays.asList("push.example", "backend.example", "chat-service.example");
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static KeyStore keyStore;

    /** One request as the server received it. */
    public static final class Request {
        public final String host;
        public final String method;
        public final String path;
        public final String authorization;
        public final String contentType;
        public final String body;
        public final int status;

        Request(String host, String method, String path, String authorization, String contentType, String body, int status) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.authorization = authorization;
            this.contentType = contentType;
            this.body = body;
            this.status = status;
        }

        @Override
        public String toString() {
            return method + " https://" + host + path + " -> " + status + " " + body;
        }
    }

    private final SSLContext sslContext;
    private final HttpsServer server;
    private final ServerSocket proxy;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();
    private volatile String bearerToken;

    private BackendServer() throws Exception {
        sslContext = SSLContext.getInstance("TLS");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(certificate(), PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(certificate());
        sslContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
        proxy = new ServerSocket(0, 50, loopback);
        pool.execute(this::acceptTunnels);
    }

    /** Starts a server; the host part then applies its proxy address and trust. */
    public static BackendServer start() throws Exception {
        return new BackendServer();
    }

    /** The bearer token requests must carry (null: any non-blank one). */
    public BackendServer expectBearer(String token) {
        bearerToken = token;
        return this;
    }

    /** The status the path answers with from now on. */
    public BackendServer respond(String path, int status) {
        statuses.put(path, status);
        return this;
    }

    public InetSocketAddress proxyAddress() {
        return new InetSocketAddress("127.0.0.1", proxy.getLocalPort());
    }

    public SSLContext sslContext() {
        return sslContext;
    }

    public List<Request> requests(String path) {
        List<Request> matching = new ArrayList<>();
        for (Request request : received) {
            if (request.path.equals(path)) matching.add(request);
        }
        return matching;
    }

    /** Waits up to timeoutMs for the count-th request to the path; null when it does not come. */
    public Request await(String path, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            List<Request> matching = requests(path);
            if (matching.size() >= count) return matching.get(count - 1);
            if (System.currentTimeMillis() > end) return null;
            Thread.sleep(20);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String path = exchange.getRequestURI().getPath();
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":443$", "");
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        int status;
        if (token.isEmpty() || (bearerToken != null && !bearerToken.equals(token))) {
            status = 401;
        } else if (!isJsonObject(body) || contentType == null || !contentType.startsWith("application/json")) {
            status = 400;
        } else {
            status = statuses.getOrDefault(path, 200);
        }
        received.add(new Request(host, exchange.getRequestMethod(), path, authorization, contentType, body, status));
        byte[] reply = reply(path, body, status).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    // The call endpoints' answers: an authoritative result for the very request (the first action request of a call
    // is APPLIED, a repeat REPLAYED_SAME_ACTION; a removed task ends the call). Other paths answer "{}".
    private final Map<String, String> appliedActions = new ConcurrentHashMap<>();

    private String reply(String path, String body, int status) {
        if (status < 200 || status >= 300) return "{}";
        try {
            org.json.JSONObject request = new org.json.JSONObject(body);
            if (path.equals("/api/chat/calls/notification-action")) {
                String id = request.optString("actionRequestId");
                String action = request.optString("action");
                String outcome = appliedActions.putIfAbsent(id, action) == null ? "APPLIED" : "REPLAYED_SAME_ACTION";
                return new org.json.JSONObject().put("ok", true).put("authoritative", true).put("outcome", outcome)
                    .put("actionRequestId", id).put("callId", request.optString("callId")).put("action", action)
                    .put("callStatus", action.equals("answer") ? "answered" : "rejected").toString();
            }
            if (path.equals("/api/chat/calls/task-removed")) {
                return new org.json.JSONObject().put("ok", true).put("handled", true).put("authoritative", true)
                    .put("outcome", "ENDED").put("requestId", request.optString("requestId"))
                    .put("callId", request.optString("callId")).put("callStatus", "ended").toString();
            }
        } catch (org.json.JSONException e) {
            // not reached: the body was checked to be a JSON object
        }
        return "{}";
    }

    private static boolean isJsonObject(String body) {
        try {
            new org.json.JSONObject(body);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // The proxy: "CONNECT host:443" for one of HOSTS is tunnelled to the HTTPS server; anything else is refused.
    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                pool.execute(() -> tunnel(client));
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String head = readHead(in);
            String[] requestLine = head.split("\r\n", 2)[0].split(" ");
            String target = requestLine.length > 1 ? requestLine[1] : "";
            OutputStream out = client.getOutputStream();
            if (!requestLine[0].equals("CONNECT") || !HOSTS.contains(target.replaceFirst(":443$", ""))) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                client.close();
                return;
            }
            Socket upstream = new Socket("127.0.0.1", server.getAddress().getPort());
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            pool.execute(() -> pipe(upstream, client));
            pipe(client, upstream);
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0) {
            head.append((char) b);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) break;
        }
        return head.toString();
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // one side closed
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) >= 0) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    // A key pair and self-signed certificate for HOSTS, made once per JVM with the JDK's keytool.
    private static synchronized KeyStore certificate() throws Exception {
        if (keyStore != null) return keyStore;
        File file = File.createTempFile("backend-stand-in", ".p12");
        file.delete();
        file.deleteOnExit();
        StringBuilder names = new StringBuilder();
        for (String host : HOSTS) names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "backend", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2",
                "-dname", "CN=" + HOSTS.get(0), "-ext", names.toString(), "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", new String(PASSWORD)).redirectErrorStream(true).start();
        readAll(keytool.getInputStream());
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD);
        }
        keyStore = store;
        return store;
    }

    @Override
    public void close() {
        server.stop(0);
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }
}

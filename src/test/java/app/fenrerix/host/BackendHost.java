package app.fenrerix.host;

import backend.BackendServer;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The host's setting that points the code's backend URLs at the backend stand-in: the JVM's default proxy selector
 * sends the stand-in's host names through its proxy, and HTTPS trusts its certificate. Other hosts are untouched.
 */
public final class BackendHost implements AutoCloseable {
    public final BackendServer server;
    private final ProxySelector previousSelector = ProxySelector.getDefault();
    private final SSLSocketFactory previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    private BackendHost(BackendServer server) {
        this.server = server;
        Proxy proxy = new Proxy(Proxy.Type.HTTP, server.proxyAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (BackendServer.HOSTS.contains(uri.getHost())) return Collections.singletonList(proxy);
                return previousSelector != null ? previousSelector.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException error) {
            }
        });
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());
    }

    public static BackendHost start() throws Exception {
        return new BackendHost(BackendServer.start());
    }

    @Override
    public void close() {
        ProxySelector.setDefault(previousSelector);
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        server.close();
    }
}

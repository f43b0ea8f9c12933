/*
 * Stand-in for the update server behind https://static.themes.example/t_update.dat: a small HTTPS
 * server on this machine (port 443 of 127.0.0.1) that answers /t_update.dat with the body and status
 * it is given and counts the requests. Runs reach it through a hosts file that maps the name to
 * 127.0.0.1 (-Djdk.net.hosts.file) and a trust store holding its self-signed certificate
 * (-Djavax.net.ssl.trustStore); tools/android-prepare.sh makes both under target/.
 */
package app.collect;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class UpdateServerStandIn {
    /** The key store it serves with; the system property updateServer.keyStore overrides it. */
    private static final String KEY_STORE = "target/update-server.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static HttpsServer server;
    private static volatile byte[] body;
    private static volatile int status;
    private static final AtomicInteger requests = new AtomicInteger();

    private UpdateServerStandIn() {
    }

    /**
     * Serves body with status from now on and resets the request count; starts the server when it
     * is not running.
     */
    public static synchronized void start(byte[] body, int status) throws IOException {
        UpdateServerStandIn.body = body;
        UpdateServerStandIn.status = status;
        requests.set(0);
        if (server != null) {
            return;
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/t_update.dat", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                byte[] content = UpdateServerStandIn.body;
                int length = content == null ? 0 : content.length;
                exchange.sendResponseHeaders(UpdateServerStandIn.status, length == 0 ? -1 : length);
                OutputStream out = exchange.getResponseBody();
                if (length > 0) {
                    out.write(content);
                }
                out.close();
            }
        });
        https.start();
        server = https;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Requests answered since the last start. */
    public static int getRequestCount() {
        return requests.get();
    }

    private static SSLContext sslContext() throws IOException {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(System.getProperty("updateServer.keyStore", KEY_STORE));
            try {
                keyStore.load(in, PASSWORD);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("update server key store", e);
        }
    }
}

package com.obvizo.v2.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in (not app code): the HTTPS server that plays every backend host the app calls (the shop API,
 * the user API, search, loyalty, push, Stripe's API, the PayPal and MercadoPago approval pages), on
 * standin.ip:443. The JVM's hosts file (-Djdk.net.hosts.file) maps those hosts to that address and its
 * trust store trusts the certificate made at build time (tools/standin-tls.sh). {@link Backend} does the
 * work. One per JVM: Robolectric loads this class once per sandbox, so the instance is kept in System
 * properties.
 */
public final class StandInServer {
    private static final String KEY = "standin.server.instance";

    public static void ensureStarted() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(KEY) != null) return;
            char[] pass = System.getProperty("standin.keystorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) { ks.load(in, pass); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, pass);
            // Conscrypt, not SunJSSE: once Robolectric has put Conscrypt first, SunJSSE fails in this JVM.
            SSLContext ctx = SSLContext.getInstance("TLS", new org.conscrypt.OpenSSLProvider());
            ctx.init(kmf.getKeyManagers(), null, null);
            String ip = System.getProperty("standin.ip", "127.0.0.1");
            int port = Integer.getInteger("standin.port", 443);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(ip, port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ctx));
            Backend backend = new Backend(System.getProperty("standin.seed", "stubs/host/seed.json"));
            server.createContext("/", ex -> serve(backend, ex));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            System.getProperties().put(KEY, server);
            System.getProperties().put(KEY + ".backend", backend);
            System.out.printf("standin: https://%s:%d up%n", ip, port);
        }
    }

    /** The running backend (from whichever class loader started it), for a test to reach by reflection. */
    public static Object backend() { return System.getProperties().get(KEY + ".backend"); }

    /**
     * Back to the seed (for a test). Reflection: the backend may come from another Robolectric
     * sandbox's class loader than the caller's.
     */
    public static void reset() throws Exception {
        Object backend = System.getProperties().get(KEY + ".backend");
        backend.getClass().getMethod("reset").invoke(backend);
    }

    /** What the backend holds, as JSON text ({"bags", "orders", "users", "reset_tokens"}), for a test to check. */
    public static String state() throws Exception {
        Object backend = System.getProperties().get(KEY + ".backend");
        return (String) backend.getClass().getMethod("state").invoke(backend);
    }

    private static void serve(Backend backend, HttpExchange ex) {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
            Backend.Response r = backend.handle(ex.getRequestMethod(), host, ex.getRequestURI().getRawPath(),
                    ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body);
            byte[] out = r.bytes;
            ex.getResponseHeaders().set("Content-Type", r.contentType);
            ex.sendResponseHeaders(r.status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                byte[] out = ("{\"detail\":\"" + t + "\"}").getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, out.length);
                try (OutputStream os = ex.getResponseBody()) { os.write(out); }
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }
}

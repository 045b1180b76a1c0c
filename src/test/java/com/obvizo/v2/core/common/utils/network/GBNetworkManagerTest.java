/*
 * Tests GBNetworkManager against a local JDK HttpServer that echoes each request back as JSON.
 * startServer binds an ephemeral port on the standin.ip address, loopback by default, and builds
 * base from it; stopServer stops the server after each test. The tests read the echo through
 * HttpResultAuth.getJsonBody and compare the method, query, one header and the body with what was
 * sent. The last test stops the server mid-test to observe a refused connection.
 */
package com.obvizo.v2.core.common.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** GBNetworkManager's requests reach a server as sent: method, query, headers, JSON body. */
@RunWith(RobolectricTestRunner.class)
public class GBNetworkManagerTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // The address can be set with the standin.ip system property. Port 0 lets the system pick
        // a free port, which is read back for base.
        String ip = System.getProperty("standin.ip", "127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ip), 0), 0);
        // echoes the request as JSON; /missing answers 404
        server.createContext("/", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JSONObject echo = new JSONObject();
            try {
                // The echoed method prefers the X-HTTP-Method-Override header, so a verb sent
                // through that header is reported as the intended verb rather than the transport
                // one.
                String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
                echo.put("method", override != null ? override : exchange.getRequestMethod());
                // The raw query stays encoded, so the space in "red shirt" shows as + exactly as
                // it was sent.
                echo.put("query", exchange.getRequestURI().getRawQuery());
                echo.put("header", exchange.getRequestHeaders().getFirst("utm_source"));
                echo.put("body", body);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] bytes = echo.toString().getBytes(StandardCharsets.UTF_8);
            // The status depends only on the path, and the body is the echo either way, so a 404
            // still carries parseable JSON.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://" + ip + ":" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getWithParamsAndHeaders() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", "red shirt");
        Map<String, String> headers = new HashMap<>();
        headers.put("utm_source", "app");
        HttpResult result = GBNetworkManager.instance().get(base + "/items/", params, headers, 10000);
        assertTrue(result.is2XX());
        JSONObject echo = new HttpResultAuth(result).getJsonBody();
        assertEquals("GET", echo.getString("method"));
        assertEquals("keyword=red+shirt", echo.getString("query"));
        assertEquals("app", echo.getString("header"));
    }

    @Test
    public void jsonBodiesAndMethods() throws Exception {
        JSONObject body = new JSONObject().put("quantity", "2");
        // A single loop covers four verbs. Each JSON helper must report its verb and deliver the
        // quantity unchanged inside the echoed body string.
        for (String method : new String[]{"POST", "PUT", "PATCH", "DELETE"}) {
            HttpResult result;
            switch (method) {
                case "POST": result = GBNetworkManager.instance().postWithJson(base + "/bag/", body); break;
                case "PUT": result = GBNetworkManager.instance().putWithJson(base + "/bag/", body, null, -1); break;
                case "PATCH": result = GBNetworkManager.instance().patchWithJson(base + "/bag/", body, null, -1); break;
                default: result = GBNetworkManager.instance().deleteWithJson(base + "/bag/", body, null, -1); break;
            }
            JSONObject echo = new HttpResultAuth(result).getJsonBody();
            assertEquals(method, echo.getString("method"));
            assertEquals("2", new JSONObject(echo.getString("body")).getString("quantity"));
        }
    }

    @Test
    public void errorsAndFailures() {
        HttpResult notFound = GBNetworkManager.instance().get(base + "/missing", null);
        assertEquals(404, notFound.getHTTPCode());
        assertFalse(notFound.is2XX());
        assertTrue(new HttpResultAuth(notFound).getJsonBody().has("method"));
        // After the server stops, the next request cannot connect. The manager is expected to
        // report HTTP code -1 for that rather than throw.
        server.stop(0);
        HttpResult refused = GBNetworkManager.instance().get(base + "/items/", null);
        assertEquals(-1, refused.getHTTPCode());
    }
}

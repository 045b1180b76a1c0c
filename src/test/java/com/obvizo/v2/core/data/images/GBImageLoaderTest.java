/*
 * Runs GBImageLoader against a small in-process HTTP server that serves a generated PNG, and
 * checks both the success and the failure callbacks. The load helper starts a request, then sleeps
 * and idles the main looper until a listener fills in the response or about five seconds pass. The
 * view test then checks the drawable set on the ImageView and the HTTP code.
 */
package com.obvizo.v2.core.data.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.obvizo.v2.core.data.images.models.GBImageResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/** GBImageLoader downloads an image in the background and puts it into its view. */
@RunWith(RobolectricTestRunner.class)
public class GBImageLoaderTest {

    private HttpServer server;
    /**
     * Holds the scheme, host and port that every request URL starts from, recreated for each test.
     */
    private String base;

    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 × 20 PNG is encoded once, and its bytes are sent as every response body.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = png.toByteArray();
        // The standin.ip system property can override the bind address, which otherwise is
        // loopback. Port 0 lets the system pick a free port, which is read back for base.
        String ip = System.getProperty("standin.ip", "127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ip), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("x-focal-point-coords", "10x5");
            // Only /p.png gets 200. Any other path gets 404 but still receives the same body and
            // focal-point header.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/p.png") ? 200 : 404, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://" + ip + ":" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stopping with a delay of 0 closes the server without waiting for open exchanges.
        server.stop(0);
    }

    private GBImageResponse load(String url, ImageView view, boolean[] success) throws Exception {
        // A one-element array lets the anonymous listener hand back the response. It stays null if
        // no callback arrives.
        final GBImageResponse[] result = new GBImageResponse[1];
        GBImageLoader loader = GBImageLoader.Companion.init().url(url).displayInto(view).useCache();
        loader.listener(new ImageFileListener() {
            @Override
            public void onImageFileLoadStarted() {
            }

            @Override
            public void onImageFileLoadFailed(GBImageResponse response) {
                result[0] = response;
            }

            @Override
            public void onImageFileLoadSuccess(GBImageResponse response) {
                success[0] = true;
                result[0] = response;
            }
        }).loadImage();
        // Up to 100 rounds of 50 ms give about five seconds. Idling the main looper each round
        // lets callbacks posted there run.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void loadsIntoTheView() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        boolean[] success = new boolean[1];
        GBImageResponse response = load(base + "/p.png", view, success);
        assertNotNull(response);
        assertTrue(success[0]);
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        // The response keeps the HTTP status of the download.
        assertEquals(200, response.getHttpResponse().getHTTPCode());

        boolean[] missingSuccess = new boolean[1];
        // A 404 reaches the failure callback, which still supplies a response, and the success
        // flag stays false.
        GBImageResponse missing = load(base + "/missing.png", new ImageView(RuntimeEnvironment.getApplication()), missingSuccess);
        assertNotNull(missing);
        assertFalse(missingSuccess[0]);
    }
}

/*
 * Runs real HTTP exchanges through the client chain the app builds: offline resources over error
 * handling over the connection factory, all configured from the application's http-config section.
 * A JDK HttpServer on an ephemeral loopback port echoes the method, the Content-Type header and
 * the body, so each test reads back what the chain actually sent. The paths /missing and /broken
 * make the server answer 404 and 500. The error-handling layer turns those into
 * HttpStatusException unless a request's feature flags switch that off.
 */
package com.albedor.android.girders.core.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.app.BaseApplication;
import com.albedor.android.girders.core.config.ConfigManager;
import com.albedor.android.girders.core.network.http.decorator.HttpErrorHandlingDecorator;
import com.albedor.android.girders.core.network.http.exception.HttpStatusException;
import com.albedor.android.girders.core.network.http.message.HttpRequest2;
import com.albedor.android.girders.core.network.http.message.HttpResponse2;
import com.albedor.android.girders.offline2.HttpOfflineResources;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** GET and POST through the app's chain against a server on 127.0.0.1; error statuses become HttpStatusException. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GirdersApplication.class)
public class HttpChainTest {
    /**
     * Created fresh in each setUp on port 0 and stopped in tearDown, so tests do not share a
     * server.
     */
    private HttpServer server;
    private HttpExecutor2 client;

    @Before
    public void setUp() throws Exception {
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
        ConfigManager.clearCache();
        // Gives Robolectric's StatFs 1000 blocks for the data directory, so code that checks space
        // there sees nonzero figures.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        // answers "<method> <content type> <body>", with 404 for /missing and 500 for /broken
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            // Any path other than the two error paths, such as /stations or /orders, gets 200.
            final int status = path.equals("/missing") ? 404 : path.equals("/broken") ? 500 : 200;
            // getFirst returns null when the header is absent and the body may be empty, which is
            // why a plain GET answers "GET null " with a trailing space.
            final byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // The exact length is declared, so the answer goes out with a fixed Content-Length
            // rather than chunked.
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // built as TicketsApplication.getHttpClient builds it
        final HttpConfiguration configuration = HttpConfiguration.create(GirdersApplication.getInstance().getCache().getConfig("http-config"));
        // The outermost layer receives the request first; the connection factory makes the network
        // call last.
        client = new HttpOfflineResources(new HttpErrorHandlingDecorator(new SslConnectionFactory(configuration)), configuration);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private HttpRequest2 request(final String path) {
        // Reads the port at call time, since it is only known once the server has bound.
        return new HttpRequest2(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + path));
    }

    private static String text(final HttpResponse2 response) {
        return new String(response.getResponseData(), StandardCharsets.UTF_8);
    }

    @Test
    public void getAndPost() throws Exception {
        final HttpResponse2 get = client.execute(request("/stations"));
        assertEquals(200, get.getStatusCode());
        assertEquals("GET null ", text(get));

        final HttpRequest2 post = request("/orders");
        post.contentType = "application/x-www-form-urlencoded";
        post.body = "zone=10".getBytes(StandardCharsets.UTF_8);
        // The client adds "; charset=UTF-8" to the content type it was given, as the echoed header
        // shows.
        assertEquals("POST application/x-www-form-urlencoded; charset=UTF-8 zone=10", text(client.executeUnchecked(post)));
    }

    @Test
    public void errorStatusesThrowUnlessTheRequestTurnsErrorHandlingOff() throws Exception {
        for (final String[] pathAndCode : new String[][] {{"/missing", "404"}, {"/broken", "500"}}) {
            try {
                client.execute(request(pathAndCode[0]));
                fail("no HttpStatusException for " + pathAndCode[0]);
            } catch (final HttpStatusException e) {
                // The message is matched by prefix only, so any text after the code may vary.
                assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP error with code " + pathAndCode[1]));
            }
        }
        try {
            // executeUnchecked still passes through the error-handling layer, so a 404 throws here
            // as it does with execute.
            client.executeUnchecked(request("/missing"));
            fail("no HttpStatusException for a POST");
        } catch (final HttpStatusException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP error with code 404"));
        }

        final HttpRequest2 unchecked = request("/missing");
        unchecked.featureFlags = new FeatureFlags();
        // With this flag off on one request, the 404 comes back as an ordinary response instead of
        // an exception.
        unchecked.featureFlags.handleHttpErrors = false;
        assertEquals(404, client.execute(unchecked).getStatusCode());
    }
}

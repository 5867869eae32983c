/*
 * Covers the offline layer of the HTTP chain from three sides: manifest-listed URLs served from
 * app assets while nothing listens on the backend port, a feed refreshed from a live backend until
 * the app sees the change, and disk cache reads that release their files. setUp points
 * backend.port at a port that was just free and clears both the Typesafe and the app config caches
 * so the value is read. tearDown clears both properties and both caches again, so no later test
 * inherits them.
 */
package com.albedor.android.girders.offline2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.cache.CacheEntry;
import com.albedor.android.girders.core.cache.DiskCache;
import com.albedor.android.girders.core.app.BaseApplication;
import com.albedor.android.girders.core.config.ConfigManager;
import com.albedor.android.girders.core.io.IoUtils;
import com.albedor.android.girders.core.network.http.HttpConfiguration;
import com.albedor.android.girders.core.network.http.HttpExecutor2;
import com.albedor.android.girders.core.network.http.SslConnectionFactory;
import com.albedor.android.girders.core.network.http.decorator.HttpErrorHandlingDecorator;
import com.albedor.android.girders.core.network.http.exception.HttpWrappedException;
import com.albedor.android.girders.core.network.http.message.HttpRequest2;
import com.albedor.android.girders.core.network.http.message.HttpResponse2;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.typesafe.config.ConfigFactory;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import ch.libero.mobile.android.ticketing.App;
import ch.libero.mobile.android.ticketing.AppRunner;
import server.Backend;

/**
 * With the server down, what the offline manifest lists comes from the bundled assets; the rest goes to the network.
 * With the server up, a listed feed is refreshed in the background and the app resets the service that read it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GirdersApplication.class)
public class HttpOfflineResourcesTest {

    @Before
    public void setUp() throws Exception {
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        // the backend port setting points at a port nothing listens on
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("backend.port", String.valueOf(socket.getLocalPort()));
        }
        // Both caches must be dropped after the property changes, or a config built with an old
        // port stays in use.
        ConfigFactory.invalidateCaches();
        ConfigManager.clearCache();
    }

    @After
    public void tearDown() {
        System.clearProperty("backend.port");
        System.clearProperty("backend.data");
        ConfigFactory.invalidateCaches();
        ConfigManager.clearCache();
    }

    @Test
    public void listedUrlIsServedFromTheBundledAssetsWhenTheServerIsDown() throws Exception {
        // Built from the http-config section as the app builds it, after the caches were cleared,
        // so it carries the refused port.
        final HttpConfiguration configuration = HttpConfiguration.create(GirdersApplication.getInstance().getCache().getConfig("http-config"));
        final HttpExecutor2 client = new HttpOfflineResources(new HttpErrorHandlingDecorator(new SslConnectionFactory(configuration)), configuration);

        // the manifest lists itself
        final HttpResponse2 manifest = client.execute(new HttpRequest2(URI.create(configuration.manifestUri)));
        assertEquals(200, manifest.getStatusCode());
        // The body must match the asset byte for byte, which shows it came from the bundled copy
        // and not the network.
        assertArrayEquals(IoUtils.readBytes(RuntimeEnvironment.getApplication().getAssets().open("offline/manifest.json")),
                manifest.getResponseData());

        try {
            // Same address with another file name: not in the manifest, so the request goes to the
            // refused port.
            client.execute(new HttpRequest2(URI.create(configuration.manifestUri.replace("manifest.json", "unlisted.json"))));
            fail("an unlisted URL was answered with the server down");
        } catch (final HttpWrappedException e) {
            // connection refused
        }
    }

    @Test
    @Config(application = App.class)
    public void aFeedChangedAtTheServerReachesTheAppThroughTheRefresh() throws Exception {
        // the stand-in's data with one more station
        final Path data = Files.createTempDirectory("backend");
        // Read relative to the working directory; the files are copied so the appended line leaves
        // the checked-in data unchanged.
        for (final File file : new File("stubs/backend/data").listFiles()) {
            Files.copy(file.toPath(), data.resolve(file.getName()));
        }
        Files.write(data.resolve("stations.csv"), "8507003;Ostermundigen;Ostermundigen;100;46.95603;7.48741;false;OMU\n"
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // Set before the server starts, so it can serve from the copy with the extra station.
        System.setProperty("backend.data", data.toString());
        // Port 0 lets the server choose; the real port is then written to backend.port and the
        // config caches are cleared so the app uses it.
        final Backend backend = Backend.start(0);
        try {
            System.setProperty("backend.port", String.valueOf(backend.port()));
            ConfigFactory.invalidateCaches();
            ConfigManager.clearCache();
            AppRunner.useStandIn();
            // the launcher screen (a RefreshReceiverActivity) loads the feeds: the bundled copies, refreshed in the background
            AppRunner.start(AppRunner.launcherIntent());
            final TicketsApplication app = TicketsApplication.getInstance2();
            // The bundled feed has 9 stations; the loop keeps the app running in steps until the
            // refreshed feed changes that count, giving up after 100 steps.
            for (int i = 0; i < 100 && app.getStationListService().stations.size() == 9; i++) {
                AppRunner.run(50);
            }
            // 10 is the 9 bundled stations plus the line appended above.
            assertEquals(10, app.getStationListService().stations.size());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            backend.stop();
        }
    }

    @Test
    public void readingACachedFeedLeavesNoFileOpen() throws Exception {
        final DiskCache cache = new DiskCache("leak-check", 100000);
        cache.put("feed", new CacheEntry<byte[]>(new byte[] {1, 2}, 7L, new HashMap<String, String>()));
        // Counts this process's open file descriptors as listed under /proc/self/fd.
        final int openFiles = new File("/proc/self/fd").list().length;
        // Makes 50 reads; if each left even one descriptor open, the count after the loop would
        // reach the baseline plus 50 and fail.
        for (int i = 0; i < 50; i++) {
            // Each read must find the entry with its lastModified of 7.
            assertEquals(7L, ((CacheEntry<?>) cache.getIfPresent("feed")).lastModified);
        }
        // each read opened three files before they were closed
        assertTrue(new File("/proc/self/fd").list().length < openFiles + 50);
    }
}

package com.albedor.android.girders.offline2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.albedor.android.girders.core.GirdersApplication;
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
import com.typesafe.config.ConfigFactory;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** With the server down, what the offline manifest lists comes from the bundled assets; the rest goes to the network. */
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
        ConfigFactory.invalidateCaches();
        ConfigManager.clearCache();
    }

    @After
    public void tearDown() {
        System.clearProperty("backend.port");
        ConfigFactory.invalidateCaches();
        ConfigManager.clearCache();
    }

    @Test
    public void listedUrlIsServedFromTheBundledAssetsWhenTheServerIsDown() throws Exception {
        final HttpConfiguration configuration = HttpConfiguration.create(GirdersApplication.getInstance().getCache().getConfig("http-config"));
        final HttpExecutor2 client = new HttpOfflineResources(new HttpErrorHandlingDecorator(new SslConnectionFactory(configuration)), configuration);

        // the manifest lists itself
        final HttpResponse2 manifest = client.execute(new HttpRequest2(URI.create(configuration.manifestUri)));
        assertEquals(200, manifest.getStatusCode());
        assertArrayEquals(IoUtils.readBytes(RuntimeEnvironment.getApplication().getAssets().open("offline/manifest.json")),
                manifest.getResponseData());

        try {
            client.execute(new HttpRequest2(URI.create(configuration.manifestUri.replace("manifest.json", "unlisted.json"))));
            fail("an unlisted URL was answered with the server down");
        } catch (final HttpWrappedException e) {
            // connection refused
        }
    }
}

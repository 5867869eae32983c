/*
 * Before each test the rule sets the application instance and disk stats, starts the server,
 * publishes its port as a system property and clears both config caches so the app's HTTP settings
 * are rebuilt. After the test it stops the server, removes the property and clears the caches
 * again. backendService builds extra clients that share the app's logger, HTTP client and cache
 * but send their own device fields.
 */
package com.albedor.android.wemlin.tickets;

import android.os.Environment;

import com.albedor.android.girders.core.app.BaseApplication;
import com.albedor.android.girders.core.config.ConfigManager;
import com.albedor.android.wemlin.tickets.backend.BackendRestService;
import com.typesafe.config.ConfigFactory;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import server.Backend;

/** A test rule: starts the backend stand-in on a free port and points the app's config (setting backend.port) at it. */
public final class StandIn extends ExternalResource {

    /**
     * Public so tests can inspect what the server received, such as its last form.
     */
    public Backend backend;

    @Override
    protected void before() throws IOException {
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        // Port 0 lets the system pick a free port, read back through port().
        backend = Backend.start(0);
        System.setProperty("backend.port", String.valueOf(backend.port()));
        ConfigFactory.invalidateCaches();
        ConfigManager.clearCache();
    }

    /** The backend client of another device than the app's, with the default fields the app sends. */
    public static BackendRestService backendService(String deviceId) {
        // Passed to the service as its default fields; only deviceId comes from the caller, the
        // rest is fixed.
        List<NameValuePair> defaults = new ArrayList<>();
        defaults.add(new BasicNameValuePair("deviceId", deviceId));
        defaults.add(new BasicNameValuePair("deviceMake", "robolectric"));
        defaults.add(new BasicNameValuePair("deviceType", "robolectric"));
        defaults.add(new BasicNameValuePair("appLanguage", "en"));
        defaults.add(new BasicNameValuePair("appVersion", "2.0.0"));
        defaults.add(new BasicNameValuePair("appName", "libero_mt"));
        defaults.add(new BasicNameValuePair("osName", "Android"));
        defaults.add(new BasicNameValuePair("osVersion", "15"));
        TicketsApplication app = TicketsApplication.getInstance2();
        // The clock is the system clock, so times the client computes follow real time.
        return new BackendRestService(app.getMessageLogger(), app.getHttpClient(), app.getCache(), System::currentTimeMillis, defaults);
    }

    @Override
    protected void after() {
        backend.stop();
        System.clearProperty("backend.port");
        // Cleared after the property is removed, so the next test does not build its config with
        // this server's port.
        ConfigFactory.invalidateCaches();
        ConfigManager.clearCache();
    }
}

package com.albedor.android.wemlin.tickets;

import android.os.Environment;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.app.BaseApplication;
import com.albedor.android.girders.core.config.ConfigManager;
import com.albedor.android.girders.core.network.http.HttpConfiguration;
import com.albedor.android.girders.core.network.http.HttpExecutor2;
import com.albedor.android.girders.core.network.http.SslConnectionFactory;
import com.albedor.android.girders.core.network.http.decorator.HttpErrorHandlingDecorator;
import com.albedor.android.girders.offline2.HttpOfflineResources;
import com.albedor.android.wemlin.tickets.backend.BackendRestService;
import com.albedor.android.wemlin.tickets.model.MessageLogger;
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

    public Backend backend;

    @Override
    protected void before() throws IOException {
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        backend = Backend.start(0);
        System.setProperty("backend.port", String.valueOf(backend.port()));
        ConfigFactory.invalidateCaches();
        ConfigManager.clearCache();
    }

    /** The HTTP chain as the app composes it (TicketsApplication.getHttpClient). */
    public static HttpExecutor2 httpClient() {
        HttpConfiguration configuration = HttpConfiguration.create(GirdersApplication.getInstance().getCache().getConfig("http-config"));
        return new HttpOfflineResources(new HttpErrorHandlingDecorator(new SslConnectionFactory(configuration)), configuration);
    }

    /** The backend client of one device, with the default fields the app sends. */
    public static BackendRestService backendService(String deviceId) {
        List<NameValuePair> defaults = new ArrayList<>();
        defaults.add(new BasicNameValuePair("deviceId", deviceId));
        defaults.add(new BasicNameValuePair("deviceMake", "robolectric"));
        defaults.add(new BasicNameValuePair("deviceType", "robolectric"));
        defaults.add(new BasicNameValuePair("appLanguage", "en"));
        defaults.add(new BasicNameValuePair("appVersion", "2.0.0"));
        defaults.add(new BasicNameValuePair("appName", "libero_mt"));
        defaults.add(new BasicNameValuePair("osName", "Android"));
        defaults.add(new BasicNameValuePair("osVersion", "15"));
        return new BackendRestService(LOG, httpClient(), GirdersApplication.getInstance().getCache(), System::currentTimeMillis, defaults);
    }

    public static final MessageLogger LOG = new MessageLogger() {
        @Override
        public void logInfo(String tag, String message) {
        }

        @Override
        public void logError(String tag, String message, Exception exception) {
        }

        @Override
        public void logDebug(String tag, String message) {
        }
    };

    public static String url(String key) {
        return GirdersApplication.getInstance().getCache().getString(key);
    }

    @Override
    protected void after() {
        backend.stop();
        System.clearProperty("backend.port");
        ConfigFactory.invalidateCaches();
        ConfigManager.clearCache();
    }
}

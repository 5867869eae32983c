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
import com.typesafe.config.ConfigFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;

import server.Backend;

/** Starts the backend stand-in on a free port and points the app's config (setting backend.port) at it. */
public final class StandIn {

    public final Backend backend;

    public StandIn() throws IOException {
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

    public static String url(String key) {
        return GirdersApplication.getInstance().getCache().getString(key);
    }

    public void stop() {
        backend.stop();
        System.clearProperty("backend.port");
        ConfigFactory.invalidateCaches();
        ConfigManager.clearCache();
    }
}

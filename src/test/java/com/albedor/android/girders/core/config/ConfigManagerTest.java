package com.albedor.android.girders.core.config;

import static org.junit.Assert.assertEquals;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.app.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** application.conf is read with the section of the current mode; a mode switch takes effect after clearCache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GirdersApplication.class)
public class ConfigManagerTest {
    private static final String SOCKET_TIMEOUT = "core.http.default-http-config.socketTimeout";

    @Before
    public void setUp() {
        // Set before any config is read, so it is read from Robolectric's application.
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
        // Drops a config cached by an earlier test or in another mode.
        ConfigManager.clearCache();
    }

    @Test
    public void modeSectionWinsAndSwitchesAfterClearCache() {
        // production by default: its section sets nothing, the value of the file stands
        assertEquals(30000, ConfigManager.getApplicationConfig().getInt(SOCKET_TIMEOUT));
        assertEquals("UTF-8", ConfigManager.getApplicationConfig().getString("core.http.default-http-config.charset"));

        ConfigManager.setMode(Environment2.TEST);
        // setMode alone leaves the cached config in place; the test section applies only after the
        // clearCache below.
        assertEquals(30000, ConfigManager.getApplicationConfig().getInt(SOCKET_TIMEOUT));
        ConfigManager.clearCache();
        assertEquals(10000, ConfigManager.getApplicationConfig().getInt(SOCKET_TIMEOUT));
        // keys the test section does not set still come from the rest of the file
        assertEquals(10, ConfigManager.getApplicationConfig().getInt("core.http.default-http-config.maxConnectionsTotal"));

        ConfigManager.setMode(Environment2.PRODUCTION);
        // GirdersApplication keeps its own cache. resetCache makes it pick up the switch back to
        // production.
        GirdersApplication.getInstance().resetCache();
        assertEquals(30000, GirdersApplication.getInstance().getCache().getInt(SOCKET_TIMEOUT));
    }
}

/*
 * Application subclass reached process-wide through getInstance, which lazily caches the package
 * version name and a configuration object from ConfigManager. getCache and resetCache share one
 * lock; resetCache drops both the local and the ConfigManager copy, so the next getCache reloads.
 */
package com.albedor.android.girders.core;

import android.content.pm.PackageManager;

import com.albedor.android.girders.core.app.BaseApplication;
import com.albedor.android.girders.core.app.ServiceBoundApplication;
import com.albedor.android.girders.core.config.ConfigManager;
import com.albedor.android.girders.core.io.persistence.PreferenceStorage;
import com.albedor.android.girders.core.crypto.Initializer;

/**
 * An application subclass that provides some application specific functionality.
 */
public class GirdersApplication extends ServiceBoundApplication {
  private String versionName = null;
  private com.typesafe.config.Config cache = null;

  public PreferenceStorage storage = new PreferenceStorage();

  @Override
  public void onCreate() {
    super.onCreate();
    // Runs after super.onCreate, so the base application setup is done before the initializer.
    Initializer.initialize();
  }

  public static GirdersApplication getInstance() {
    // Throws ClassCastException if the stored base instance is not a GirdersApplication.
    return (GirdersApplication) BaseApplication.instance;
  }

  public final String getVersionName() {
    if (versionName == null) {
      try {
        versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
      }
      catch (PackageManager.NameNotFoundException e) {
        // Left null on failure, so the next call repeats the lookup.
        versionName = null;
      }
    }
    return versionName;
  }

  public final synchronized com.typesafe.config.Config getCache() {
    if (cache == null) {
      cache = ConfigManager.getApplicationConfig();
    }
    return cache;
  }

  /**
   * Clearing ConfigManager too keeps the next getCache from reading a stale copy.
   */
  public final synchronized void resetCache() {
    cache = null;
    ConfigManager.clearCache();
  }
}

/*
 * Holds per-request switches for HTTP processing: error handling starts on and every other feature
 * starts off.
 */
package com.albedor.android.girders.core.network.http;

public class FeatureFlags {
    public boolean handleHttpErrors = true;
    public boolean enableXmlSupport = false;
    public boolean enableCacheSupport = false;
    public boolean enableLocalResourceSupport = false;
    public boolean enableJsonSupport = false;
    public boolean enableOfflineResourcesSupport = false;
}

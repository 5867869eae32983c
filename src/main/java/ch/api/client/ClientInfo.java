/*
 * Immutable app name, app version and platform; SessionController fills it from its getAgent,
 * getAuthKey and getUserId hooks.
 */
package ch.api.client;

final class ClientInfo {
    final String appName;
    final String appVersion;
    final String platform;

    ClientInfo(String appName, String appVersion, String platform) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.platform = platform;
    }
}

package ch.api.client;

/**
 * The Melrivel app that an app-switch payment needs is not installed.
 */
public class AppNotInstalledException extends Exception {
    /**
     * Checked, so code that starts an app switch must handle it.
     */
    public AppNotInstalledException() {
        super();
    }
}

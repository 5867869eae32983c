/*
 * Pairs a success flag with a message string.
 */
package ch.api.client;

final class StatusResult {
    boolean success;
    String message;

    StatusResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}

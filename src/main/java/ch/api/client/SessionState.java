/*
 * The states a SessionController takes; each controller starts at INITIAL.
 */
package ch.api.client;

public enum SessionState {
    INITIAL,
    STARTED,
    RESUMED,
    SUCCESS,
    FAILED,
    CANCELLED
}

package ch.api.client;

import java.util.Map;

/**
 * Told when the process changes state; as a request option it may add its own parameters to the
 * payment page request.
 */
public interface Callback {
    void notifyListeners();

    /**
     * Does nothing by default, so plain listeners add no parameters.
     */
    default void addParams(Map<String, String> params) {
    }
}

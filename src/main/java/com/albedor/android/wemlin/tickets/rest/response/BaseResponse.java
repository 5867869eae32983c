/*
 * Base REST response that parses the server's status string and refuses to build any response that
 * reports failure.
 */
package com.albedor.android.wemlin.tickets.rest.response;

import com.albedor.android.wemlin.tickets.error.ServiceFailureException;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    public enum ResponseStatus {
        SUCCESS, SUCCESS_WITH_WARNING, FAILURE
    }

    public final ResponseStatus status;

    public final String message;

    public BaseResponse(final String status, final String message) {
        // valueOf needs an exact, case-sensitive name, so "success" or a null status throws
        // ServiceFailureException; FAILURE throws too, so every built response is SUCCESS or
        // SUCCESS_WITH_WARNING.
        try {
            this.status = ResponseStatus.valueOf(status);
        } catch (final IllegalArgumentException | NullPointerException e) {
            throw new ServiceFailureException("Request returned invalid status: " + status + ": " + message);
        }
        if (this.status == ResponseStatus.FAILURE) {
            throw new ServiceFailureException(message);
        }
        this.message = message;
    }

    @Override
    public String toString() {
        return "status=" + status + ", message='" + message + '\'';
    }
}

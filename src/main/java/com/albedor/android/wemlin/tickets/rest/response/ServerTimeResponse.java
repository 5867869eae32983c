/*
 * Response carrying a name and the server time as a long, built only when the base class accepts
 * the status.
 */
package com.albedor.android.wemlin.tickets.rest.response;

public final class ServerTimeResponse extends BaseResponse {

    public final String name;
    public final long serverTime;

    public ServerTimeResponse(final String status, final String message, final String name, final long serverTime) {
        super(status, message);
        this.name = name;
        this.serverTime = serverTime;
    }

}

/*
 * Routes query response wrapping a list of Route entries once the base class has accepted the
 * status.
 */
package com.albedor.android.wemlin.tickets.rest.response;

import java.util.List;

/**
 * Rest response on routes query.
 */
public final class RoutesResponse extends BaseResponse {

    public final List<Route> routes;

    public RoutesResponse(final String status, final String message, final List<Route> routes) {
        super(status, message);
        this.routes = routes;
    }

    @Override
    public final String toString() {
        // Only the routes list is printed; status and message are left out.
        return "ListRoutesResponse{" +
                "routes=" + routes +
                '}';
    }
}

package com.albedor.android.wemlin.tickets.ui.service.pdf;

import com.albedor.android.girders.core.network.http.HttpExecutor2;

/**
 * Holds the HTTP client used to download offline resources.
 */
public final class OfflineResourceService {

    /**
     * Package-private so the PDF provider can call the client directly.
     */
    HttpExecutor2 httpClient;

    public OfflineResourceService(HttpExecutor2 httpClient) {
        this.httpClient = httpClient;
    }
}

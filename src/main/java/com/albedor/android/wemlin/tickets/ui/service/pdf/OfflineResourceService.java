package com.albedor.android.wemlin.tickets.ui.service.pdf;

import com.albedor.android.girders.core.network.http.HttpExecutor;

/**
 * Holds the HTTP client used to download offline resources.
 */
public final class OfflineResourceService {

    /**
     * Package-private so the PDF provider can call the client directly.
     */
    HttpExecutor httpClient;

    public OfflineResourceService(HttpExecutor httpClient) {
        this.httpClient = httpClient;
    }
}

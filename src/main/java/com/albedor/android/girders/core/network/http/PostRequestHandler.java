/*
 * Handles POST requests by passing each request unchanged to its executor through
 * executeUnchecked, and reports its method name as POST.
 */
package com.albedor.android.girders.core.network.http;

import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.girders.core.network.http.exception.HttpRequestException;
import com.albedor.android.girders.core.network.http.exception.HttpStatusException;
import com.albedor.android.girders.core.network.http.exception.HttpWrappedException;
import com.albedor.android.girders.core.network.http.message.HttpRequest2;
import com.albedor.android.girders.core.network.http.message.HttpResponse2;
import com.albedor.android.girders.core.serialization.SerializationException;

import java.io.IOException;

public final class PostRequestHandler extends HttpExecutor {
    public PostRequestHandler(HttpExecutor2 httpClient) {
        super(httpClient);
    }

    @Override
    public final HttpResponse2 execute(HttpRequest2 request) throws HttpRequestException, HttpWrappedException, HttpStatusException, HttpGeneralException, SerializationException, IOException {
        // Unlike the GET handler, this takes the executeUnchecked path. JsonDecorator and
        // ResponseProcessingDecorator apply the same processing on that path, so a decorated chain
        // treats both handlers alike.
        return this.httpClient.executeUnchecked(request);
    }

    @Override
    public final String getName() {
        return "POST";
    }
}

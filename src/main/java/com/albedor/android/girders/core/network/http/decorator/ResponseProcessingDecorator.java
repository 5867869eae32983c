/*
 * Template for decorators that only post-process responses. Both execute paths are final: each
 * calls the wrapped executor first, then passes the request and its response to processResponse
 * and returns that result. Subclasses implement only processResponse, which may return a different
 * response or throw HttpStatusException to turn a response into a failure.
 */
package com.albedor.android.girders.core.network.http.decorator;

import com.albedor.android.girders.core.network.http.HttpExecutor2;
import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.girders.core.network.http.exception.HttpRequestException;
import com.albedor.android.girders.core.network.http.exception.HttpStatusException;
import com.albedor.android.girders.core.network.http.exception.HttpWrappedException;
import com.albedor.android.girders.core.network.http.message.HttpRequest2;
import com.albedor.android.girders.core.network.http.message.HttpResponse2;
import com.albedor.android.girders.core.serialization.SerializationException;

import java.io.IOException;

public abstract class ResponseProcessingDecorator extends HttpExecutorDecorator {
    protected abstract HttpResponse2 processResponse(HttpRequest2 httpRequest2, HttpResponse2 httpResponse2) throws HttpStatusException;

    public ResponseProcessingDecorator(HttpExecutor2 decorated) {
        super(decorated);
    }

    @Override
    public final HttpResponse2 execute(HttpRequest2 request) throws HttpGeneralException, HttpWrappedException, HttpRequestException, HttpStatusException, SerializationException, IOException {
        HttpResponse2 response = super.execute(request);
        // An exception from the inner call skips processResponse entirely, so processResponse only
        // sees responses that came back normally.
        return processResponse(request, response);
    }

    @Override
    public final HttpResponse2 executeUnchecked(HttpRequest2 request) throws HttpRequestException, HttpWrappedException, HttpGeneralException, HttpStatusException, SerializationException, IOException {
        HttpResponse2 response = super.executeUnchecked(request);
        return processResponse(request, response);
    }
}

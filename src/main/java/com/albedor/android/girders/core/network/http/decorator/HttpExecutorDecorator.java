/*
 * Base for executors that wrap another HttpExecutor2. By default execute and executeUnchecked both
 * forward the request unchanged to the wrapped executor, and subclasses override either one to act
 * around that call. Because a decorator is itself an HttpExecutor2, several can be stacked into a
 * chain.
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

public abstract class HttpExecutorDecorator implements HttpExecutor2 {
    public HttpExecutor2 decorated;

    public HttpExecutorDecorator(HttpExecutor2 executorToDecorate) {
        this.decorated = null;
        // A null delegate is rejected at construction, so a chain can't be built with a missing
        // link. The public field can still be reassigned afterwards.
        if (executorToDecorate == null) {
            throw new IllegalArgumentException("The decorated object must not be null");
        }
        this.decorated = executorToDecorate;
    }

    @Override
    public HttpResponse2 execute(HttpRequest2 request) throws HttpGeneralException, HttpWrappedException, HttpRequestException, HttpStatusException, SerializationException, IOException {
        return this.decorated.execute(request);
    }

    @Override
    public HttpResponse2 executeUnchecked(HttpRequest2 request) throws HttpRequestException, HttpWrappedException, HttpGeneralException, HttpStatusException, SerializationException, IOException {
        return this.decorated.executeUnchecked(request);
    }
}

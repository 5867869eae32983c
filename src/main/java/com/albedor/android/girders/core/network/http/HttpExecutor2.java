/*
 * Contract for anything that runs an HttpRequest2 and returns an HttpResponse2, which the
 * decorators both implement and wrap. It offers two entry points, execute and executeUnchecked.
 * The GET handler uses the first and the POST handler the second, while the decorators in this
 * package give both the same processing.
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

public interface HttpExecutor2 {
    HttpResponse2 execute(HttpRequest2 httpRequest2) throws HttpGeneralException, HttpWrappedException, HttpRequestException, HttpStatusException, SerializationException, IOException;

    HttpResponse2 executeUnchecked(HttpRequest2 httpRequest2) throws HttpRequestException, HttpWrappedException, HttpGeneralException, HttpStatusException, SerializationException, IOException;
}

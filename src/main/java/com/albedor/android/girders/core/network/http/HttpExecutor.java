package com.albedor.android.girders.core.network.http;

import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.girders.core.network.http.exception.HttpRequestException;
import com.albedor.android.girders.core.network.http.exception.HttpStatusException;
import com.albedor.android.girders.core.network.http.exception.HttpWrappedException;
import com.albedor.android.girders.core.network.http.message.HttpRequest2;
import com.albedor.android.girders.core.network.http.message.HttpResponse2;
import com.albedor.android.girders.core.serialization.SerializationException;

import java.io.IOException;

/**
 * Entry point for synchronous http communication. The {@link #execute(HttpRequest2)} will throw some exceptions for particular cases.
 */
public abstract class HttpExecutor {

	/**
	 * The underlying client that subclasses delegate to; package-private.
	 */
	HttpExecutor2 httpClient;

	/**
	 * The client is stored as given, without any check.
	 */
	public HttpExecutor(final HttpExecutor2 httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * Sends a http request synchronously.
	 * 
	 * @param request
	 *            the request to be sent.
	 * @return a response to the http request.
	 * @throws HttpRequestException
	 *             in case of network errors.
	 * @throws HttpGeneralException
	 *             in case of errors in the request object.
     */
	public abstract HttpResponse2 execute(HttpRequest2 request) throws HttpStatusException,
			HttpGeneralException, HttpWrappedException, HttpRequestException,
			SerializationException, IOException;

	/**
	 * Returns the name of the current executor.
	 */
	public abstract String getName();

}

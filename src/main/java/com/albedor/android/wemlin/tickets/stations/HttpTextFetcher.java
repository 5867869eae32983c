/*
 * Downloads a resource over HTTP through the injected executor and returns its body decoded as
 * UTF-8 text. Subclasses call the final fetch method and parse the returned string themselves. The
 * executor is stored once at construction and reused for every request.
 */
package com.albedor.android.wemlin.tickets.stations;

import com.albedor.android.girders.core.network.http.FeatureFlags;
import com.albedor.android.girders.core.network.http.HttpExecutor2;
import com.albedor.android.girders.core.network.http.exception.HttpException;
import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.girders.core.network.http.message.HttpRequest2;
import com.albedor.android.girders.core.network.http.message.HttpResponse2;
import com.albedor.android.girders.core.serialization.SerializationException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Used to fetch text using http.
 */
public abstract class HttpTextFetcher {
	private HttpExecutor2 httpClient;

	public HttpTextFetcher(HttpExecutor2 a_httpClient) {
		this.httpClient = a_httpClient;
	}

	/**
	 * An invalid URL fails here with URISyntaxException before any request is built; transport and
	 * serialization failures from the executor propagate unchanged.
	 */
	public final String fetch(String a_url) throws URISyntaxException,
			SerializationException, IOException, HttpException,
			HttpGeneralException {
		URI uri = new URI(a_url);
		HttpRequest2 request = new HttpRequest2();
		// A new flag set is made for each request, with offline resource support switched on.
		FeatureFlags featureFlags = new FeatureFlags();
		featureFlags.enableOfflineResourcesSupport = true;
		request.featureFlags = featureFlags;
		request.uri = uri;

		HttpResponse2 response = httpClient.execute(request);
		// The body is always decoded as UTF-8, whatever charset the response declares.
		return new String(response.getResponseData(), "UTF-8");
	}
}

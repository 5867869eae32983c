package com.albedor.android.wemlin.tickets.backend;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.protocol.HTTP;
import cz.msebera.android.httpclient.util.EntityUtils;

import com.albedor.android.girders.core.network.http.FeatureFlags;
import com.albedor.android.girders.core.network.http.HttpExecutor2;
import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.girders.core.network.http.exception.HttpRequestException;
import com.albedor.android.girders.core.network.http.exception.HttpStatusException;
import com.albedor.android.girders.core.network.http.exception.HttpWrappedException;
import com.albedor.android.girders.core.network.http.message.HttpRequest2;
import com.albedor.android.girders.core.network.http.message.HttpResponse2;
import com.albedor.android.girders.core.serialization.SerializationException;
import com.albedor.android.wemlin.tickets.model.MessageLogger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

/**
 * Base for rest services implementations.
 */
public abstract class AbstractRestService {

    /**
     * One flag set per service instance, configured in the constructor and passed as the converter
     * on every request.
     */
    private final FeatureFlags config = new FeatureFlags();

    private MessageLogger logger;

    private HttpExecutor2 httpClient;

    /**
     * Handles http communication with server.
     *
     * @param logger     the logger to log messages!
     * @param httpClient the http client for making post requests
     */

    public AbstractRestService(final MessageLogger logger, final HttpExecutor2 httpClient) {
        this.logger = logger;
        this.httpClient = httpClient;

        // handle http errors
        config.handleHttpErrors = true;

        // all other support features are disabled
        config.enableOfflineResourcesSupport = false;
        // Only raw bytes come back, so the caller decodes the body itself as UTF-8 text.
        config.enableJsonSupport = false;
        config.enableXmlSupport = false;
        config.enableCacheSupport = false;
        config.enableLocalResourceSupport = false;
    }

    /**
     * Executes a transmission to the given url.
     *
     * @param url        the url to send the request to
     * @param parameters all parameters
     * @return the server request as a string.
     * @throws IOException in case the url is invalid or the request fails
     */
    final String executeForm(final URL url, final List<NameValuePair> parameters) throws IOException {
        // message is built but not logged
        new StringBuilder("Sending request to '").append(url).append("'");
        URI uri;
        try {
            // URL and URI reject different inputs; a URL that is not a valid URI fails here as an
            // IOException before any request is built.
            uri = new URI(url.toExternalForm());
        } catch (URISyntaxException e1) {
            throw new IOException("Uri not correct", e1);
        }

        HttpResponse2 response;
        try {
            final HttpRequest2 request = new HttpRequest2();
            request.uri = uri;
            request.featureFlags = config;

            // encode the parameters as form body
            final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
            request.body = EntityUtils.toByteArray(entity);
            // The method is left null, so the executor's default for a request with a body is
            // used.
            request.method = null;
            request.contentType = URLEncodedUtils.CONTENT_TYPE;
            response = httpClient.executeUnchecked(request);
        } catch (RuntimeException | HttpGeneralException | SerializationException | HttpStatusException | HttpRequestException | HttpWrappedException e1) {
            logger.logInfo("AbstractRestService", "Error getting response from '" + url + "'");
            throw new IOException(e1);
        }

        // The body is read as UTF-8 whatever the response's own charset says; handleHttpErrors is
        // on, so error statuses are expected to throw above instead of landing here.
        final String result = new String(response.getResponseData(), "UTF-8");
        // message is built but not logged
        new StringBuilder("Got ").append(response.getStatusCode()).append(" ").append(response.getReasonPhrase())
                .append(" response from '").append(url).append("'");

        return result;
    }

    /**
     * Creates url from the given url string.
     *
     * @param restUrl     the server url
     * @return constructed url, or null if the url is malformed
     */
    protected final URL createUrl(final String restUrl) {
        // Returns null on a malformed string instead of throwing, so callers must check before
        // passing it to executeForm.
        URL serverUrl = null;
        try {
            serverUrl = new URL(restUrl);
        } catch (MalformedURLException e) {
            logger.logError("AbstractRestService", "Error constructing url '" + restUrl + "'", e);
        }

        return serverUrl;
    }
}

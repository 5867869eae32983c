/*
 * Turns error responses into exceptions after the decorated executor returns, on both execute
 * paths through ResponseProcessingDecorator. A response whose status code falls in the
 * client-error, server-error or unknown category is logged with the request id and raised as an
 * HttpStatusException carrying the reason phrase and the code. Other responses pass through
 * unchanged.
 */
package com.albedor.android.girders.core.network.http.decorator;

import android.util.Log;

import com.albedor.android.girders.core.network.http.FeatureFlags;
import com.albedor.android.girders.core.network.http.HttpExecutor2;
import com.albedor.android.girders.core.network.http.HttpStatusCodeCategory;
import com.albedor.android.girders.core.network.http.exception.HttpStatusException;
import com.albedor.android.girders.core.network.http.message.HttpRequest2;
import com.albedor.android.girders.core.network.http.message.HttpResponse2;

import java.nio.charset.Charset;

public final class HttpErrorHandlingDecorator extends ResponseProcessingDecorator {
    public HttpErrorHandlingDecorator(HttpExecutor2 decorated) {
        super(decorated);
    }

    @Override
    protected final HttpResponse2 processResponse(HttpRequest2 request, HttpResponse2 response) throws HttpStatusException {
        FeatureFlags configuration = request.featureFlags;
        // A request with no flags still gets error handling, and only flags with handleHttpErrors
        // set to false turn it off.
        boolean errorHandlingDisabled = configuration != null && !configuration.handleHttpErrors;
        if (!errorHandlingDisabled) {
            int statusCode = response.getStatusCode();
            // The category decides rather than the raw number, so any code that
            // HttpStatusCodeCategory maps to UNKNOWN is treated as an error as well.
            HttpStatusCodeCategory statusCodeCategory = HttpStatusCodeCategory.getStatusCodeCategory(statusCode);
            boolean handleError = statusCodeCategory == HttpStatusCodeCategory.CLIENT_ERROR || statusCodeCategory == HttpStatusCodeCategory.SERVER_ERROR || statusCodeCategory == HttpStatusCodeCategory.UNKNOWN;
            if (handleError) {
                Log.e("HttpErrorHandlingSupport", "HTTP error received with code: " + statusCode + " called by request with id: " + request.id);
                byte[] responseData = response.getResponseData();
                String responseBodyAsString = null;
                if (responseData != null) {
                    Charset charsetUTF8 = Charset.forName("UTF-8");
                    responseBodyAsString = new String(responseData, charsetUTF8);
                }
                String[] lines = null;
                if (responseBodyAsString != null) {
                    lines = responseBodyAsString.split("\n");
                }
                String message = response.getReasonPhrase();
                throw new HttpStatusException(message, statusCode);
            }
        }
        return response;
    }
}

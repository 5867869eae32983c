/*
 * Parses response bodies as JSON objects after the wrapped executor returns, on both execute
 * paths, and stores the JSONObject back on the same response through setResponseObject. Parsing
 * runs unless the request has flags with enableJsonSupport off, so a request without flags is
 * parsed. A null body, or text that isn't a JSON object, raises JsonSerializationException instead
 * of returning the response.
 */
package com.albedor.android.girders.core.network.http.decorator;

import android.util.Log;

import com.albedor.android.girders.core.network.http.FeatureFlags;
import com.albedor.android.girders.core.network.http.HttpExecutor2;
import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.girders.core.network.http.exception.HttpRequestException;
import com.albedor.android.girders.core.network.http.exception.HttpStatusException;
import com.albedor.android.girders.core.network.http.exception.HttpWrappedException;
import com.albedor.android.girders.core.network.http.message.HttpRequest2;
import com.albedor.android.girders.core.network.http.message.HttpResponse2;
import com.albedor.android.girders.core.serialization.SerializationException;
import com.albedor.android.girders.core.serialization.json.JsonSerializationException;
import com.albedor.android.girders.core.io.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public final class JsonDecorator extends HttpExecutorDecorator {
    /**
     * The charset is passed to toJsonResponse as it stands and defaults to UTF-8.
     */
    private String charset = "UTF-8";

    @Override
    public final HttpResponse2 execute(HttpRequest2 request) throws HttpGeneralException, HttpWrappedException, HttpRequestException, HttpStatusException, SerializationException, IOException {
        HttpResponse2 response = super.execute(request);
        boolean isDisabled = isJsonDisabled(request);
        if (!isDisabled) {
            // Parsing happens after the inner call, so decorators nested inside this one see the
            // raw bytes, and a parse failure reaches the caller in place of the response.
            response = toJsonResponse(response, this.charset);
        }
        return response;
    }

    @Override
    public final HttpResponse2 executeUnchecked(HttpRequest2 request) throws HttpRequestException, HttpWrappedException, HttpGeneralException, HttpStatusException, SerializationException, IOException {
        HttpResponse2 response = super.executeUnchecked(request);
        boolean isDisabled = isJsonDisabled(request);
        if (!isDisabled) {
            response = toJsonResponse(response, this.charset);
        }
        return response;
    }

    /**
     * Mutates and returns the given response rather than a new one. For example, a body of {"a":1}
     * leaves a JSONObject with key a as the response object.
     */
    public static HttpResponse2 toJsonResponse(HttpResponse2 original, String charsetName) throws JsonSerializationException {
        byte[] responseData = original.getResponseData();
        // A null body is an error, not an empty result. An empty body reaches the JSONObject
        // constructor and fails there.
        if (responseData == null) {
            throw new JsonSerializationException("The original object was null");
        }
        byte[] responseBytes = original.getResponseData();
        InputStream inputStream = new ByteArrayInputStream(responseBytes);
        String jsonText = null;
        try {
            // An unsupported charset name also lands in the catch below, where jsonText is still
            // null in the rethrown exception.
            jsonText = new String(IoUtils.readBytes(inputStream), charsetName);
            // Only a top-level object is accepted, so a JSON array body such as [1,2] throws and
            // is reported as a serialization failure.
            JSONObject jsonObject = new JSONObject(jsonText);
            original.setResponseObject(jsonObject);
        } catch (Exception e) {
            Log.w("HttpJsonSupport", "Cannot deserialize JSON object", e);
            throw new JsonSerializationException(e, jsonText);
        }
        return original;
    }

    private static boolean isJsonDisabled(HttpRequest2 request) {
        FeatureFlags flags = request.featureFlags;
        // Null flags count as enabled, unlike a fresh FeatureFlags, where enableJsonSupport starts
        // false.
        return flags != null && !flags.enableJsonSupport;
    }

    public JsonDecorator(HttpExecutor2 decorated) {
        super(decorated);
    }
}

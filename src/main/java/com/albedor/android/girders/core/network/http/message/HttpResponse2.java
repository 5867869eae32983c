package com.albedor.android.girders.core.network.http.message;

import java.util.Map;

/**
 * A generic http-response.
 */
public class HttpResponse2 {
    /**
     * A {@link Map} of all the headers of the response.
     */
    public Map<String, String> headers;
    /**
     * All fields start unset: statusCode reads 0 and the references read null until the setters
     * run.
     */
    private Object responseObject;
    /**
     * Write-only here; no getter reads it back.
     */
    private String contentType;
    private byte[] responseData;
    private int statusCode;
    private String reasonPhrase;

    /**
     * Get the converted response object.
     * @return the object converted.
     */
    public Object getResponseObject() {
        return responseObject;
    }

    /**
     * Set the converted object from the original response data.
     * @param responseObject The response object that will be set.
     */
    public void setResponseObject(Object responseObject) {
        this.responseObject = responseObject;
    }

    /**
     * Set the content type of the response.
     * @param contentType The content type that's set.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Get the original data without any conversion as bytes.
     * @return The retrieved response data.
     */
    public byte[] getResponseData() {
        // Returns the stored array itself, so changes by the caller show through.
        return responseData;
    }

    /**
     * Set the original data.
     * @param responseData The response data to be set.
     */
    public void setResponseData(byte[] responseData) {
        this.responseData = responseData;
    }

    /**
     * Get the HTTP status code of the response.
     * @return The returned status code.
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Set the HTTP status code of the response.
     * @param statusCode The status code to be set.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Get the reason phrase which is part of the returned HTTP response status line.
     * @return The reason phrase which may be null or empty.
     */
    public String getReasonPhrase() {
        return reasonPhrase;
    }

    /**
     * Set the reason phrase taken from the HTTP response status line.
     * @param reasonPhrase The reason phrase from the status line. May be null or empty.
     */
    public void setReasonPhrase(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }

    /**
     * Set the headers which were returned by the server.
     * @param headers A Map with all the header values, where the header name is the key.
     */
    public void setHeaders(Map<String, String> headers) {
        // The map is stored by reference, not copied. The field is public, so it can also be
        // assigned directly.
        this.headers = headers;
    }
}

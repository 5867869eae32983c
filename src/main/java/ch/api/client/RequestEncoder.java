/*
 * Turns the client's request objects into form bodies and reads form answers back. Each encode
 * method passes the caller's extra parameters plus fixed name/value pairs to form, which keeps
 * insertion order, lets a named pair replace an extra parameter of the same name and drops null
 * values before handing the map to net.valdelia.ClientException.encode. The parse methods either
 * wrap the raw body unchanged or split it with parse and pick fields by RESPONSE_KEYS.
 */
package ch.api.client;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the form bodies of the requests to the payment server and reads its answers. The
 * parameter names are those the payment page request uses (ApiClient.strings); the names of the
 * answers' fields stand in the library's hidden string tables, which are blank in this tree.
 */
final class RequestEncoder {
    /**
     * Used both for encoding bodies and for URL-decoding answers; an UnsupportedEncodingException
     * from either is rethrown as ApiException.
     */
    private static final String CHARSET = "UTF-8";
    /** The answers' fields: [0] the transaction token, [1] the code handed to the Melrivel app. */
    private static final String[] RESPONSE_KEYS = {"", ""};

    private RequestEncoder() {
    }

    /**
     * Returns its argument unchanged, null included; encodeSecondary does the same.
     */
    static String encodePrimary(String primary) {
        return primary;
    }

    static String encodeSecondary(String secondary) {
        return secondary;
    }

    static String encodeName(Map<String, String> extraParams, String merchantId, String name) {
        return form(extraParams, ApiClient.strings[19], merchantId, ApiClient.strings[9], name);
    }

    static String encodeHandle(Map<String, String> extraParams, String merchantId, Handle handle) {
        return form(extraParams, ApiClient.strings[19], merchantId, ApiClient.strings[9], handle.body);
    }

    /**
     * Same merchant and name pairs as encodeName plus the secret under strings[54]; a null secret
     * is simply left out of the body.
     */
    static String encodeLogin(Map<String, String> extraParams, String merchantId, String name, String secret) {
        return form(extraParams, ApiClient.strings[19], merchantId, ApiClient.strings[9], name, ApiClient.strings[54], secret);
    }

    /**
     * The amount goes out as whole cents in decimal text, e.g. 1050 becomes "1050"; the method id
     * and the wallet payload travel with the order fields.
     */
    static String encodeSessionRequest(Map<String, String> extraParams, String payload, RequestParams params, PaymentItem type) {
        return form(extraParams, ApiClient.strings[19], params.merchantReference, ApiClient.strings[44], params.orderReference,
                ApiClient.strings[17], Integer.toString(params.amount), ApiClient.strings[14], params.currency,
                ApiClient.strings[64], type.id, ApiClient.strings[65], payload);
    }

    static String encodeTypedRequest(Map<String, String> extraParams, RequestParams params, PaymentItem type, RequestOptions options) {
        return form(extraParams, ApiClient.strings[19], params.merchantReference, ApiClient.strings[44], params.orderReference,
                ApiClient.strings[17], Integer.toString(params.amount), ApiClient.strings[14], params.currency,
                ApiClient.strings[64], type.id, ApiClient.strings[60], params.sign);
    }

    /**
     * A null listener leaves the alias pair out because form drops null values; the same holds for
     * a null token, amount or currency.
     */
    static String encodeObjectRequest(Map<String, String> extraParams, SubmitRequest request) {
        return form(extraParams, ApiClient.strings[9], request.requestId, ApiClient.strings[17], request.amount,
                ApiClient.strings[14], request.currency, ApiClient.strings[44], request.merchantRef,
                ApiClient.strings[54], request.listener != null ? request.listener.alias : null, ApiClient.strings[65], request.token);
    }

    static String encodeListRequest(Map<String, String> extraParams, ListRequest request) {
        return form(extraParams, ApiClient.strings[9], request.requestId);
    }

    static String encodeTokenRequest(Map<String, String> extraParams, Descriptor descriptor, String payload) {
        return form(extraParams, ApiClient.strings[19], descriptor.merchantId, ApiClient.strings[14], descriptor.currency,
                ApiClient.strings[65], payload);
    }

    static String encodeDescriptor(Map<String, String> extraParams, Descriptor descriptor) {
        // Properties are copied first so extra parameters override a property of the same name,
        // and merchant id and currency then override both; a null properties map throws in the
        // LinkedHashMap copy constructor.
        Map<String, String> params = new LinkedHashMap<String, String>(descriptor.properties);
        params.putAll(extraParams);
        String body = form(params, ApiClient.strings[19], descriptor.merchantId, ApiClient.strings[14], descriptor.currency);
        // Methods are appended as separate encoded pairs because one map cannot hold the same name
        // twice; e.g. VISA and AMEX add two strings[64] pairs with VIS and AMX, and an empty
        // method list adds nothing.
        for (Credential method : descriptor.methods) {
            body = body + "&" + form(Collections.<String, String>emptyMap(), ApiClient.strings[64], method.type.id);
        }
        return body;
    }

    static ByteResult parseByteResult(String body) {
        return new ByteResult(body);
    }

    static Response parseLoginResponse(String body) {
        return new Response(body);
    }

    static PayloadResponse parsePayloadResponse(String body) {
        return new PayloadResponse(body);
    }

    static ResponseHolder parseSessionResponse(String body) {
        // A missing token field yields a holder with null, since HashMap.get returns null.
        return new ResponseHolder(parse(body).get(RESPONSE_KEYS[0]));
    }

    static ResponseHolder parseTokenResponse(String body) {
        return new ResponseHolder(parse(body).get(RESPONSE_KEYS[0]));
    }

    static ParsedResponse parseTypedResponse(String body) {
        Map<String, String> params = parse(body);
        // Removing the two known fields leaves only the other answer fields in the map passed on;
        // either missing field becomes null.
        return new ParsedResponse(params.remove(RESPONSE_KEYS[0]), params.remove(RESPONSE_KEYS[1]), params);
    }

    static ParsedResponse parseDescriptorResponse(String body) {
        return parseTypedResponse(body);
    }

    /** The extra parameters and the given name/value pairs as a form; pairs without a value are left out. */
    private static String form(Map<String, String> extraParams, String... pairs) {
        // Extras go in first, then the pairs; a pair whose name is already an extra replaces its
        // value but keeps the extra's position.
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, String> entry : extraParams.entrySet()) {
            params.put(entry.getKey(), Collections.singletonList(entry.getValue()));
        }
        // pairs must alternate name and value, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                params.put(pairs[i], Collections.singletonList(pairs[i + 1]));
            }
        }
        try {
            return net.valdelia.ClientException.encode(params, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    /** Reads a form body into its name/value pairs. */
    private static Map<String, String> parse(String body) {
        Map<String, String> params = new HashMap<String, String>();
        // An empty body splits into one empty piece and gives an empty map; a null body throws
        // NullPointerException.
        for (String pair : body.split("&")) {
            int separator = pair.indexOf('=');
            // Only the first '=' separates, so "b=x=y" gives b mapped to "x=y"; pieces without '='
            // or with an empty name are skipped, and a repeated name keeps its last value.
            if (separator > 0) {
                try {
                    params.put(URLDecoder.decode(pair.substring(0, separator), CHARSET),
                            URLDecoder.decode(pair.substring(separator + 1), CHARSET));
                } catch (UnsupportedEncodingException e) {
                    throw new ApiException(e.getMessage(), e);
                }
            }
        }
        return params;
    }
}

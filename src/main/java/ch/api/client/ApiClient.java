/*
 * Builds and sends requests to a remote API over HTTP, using a host chosen from decoded host lists
 * unless a base URL override is set. Some methods only assemble a parameter map and wrap it in a
 * Session or encode it into a URL; the others POST an encoded body through HttpTransport and parse
 * the reply with RequestEncoder. All requests share the instance's token, extraParams map, sandbox
 * choice and secure flag. Failures are mapped the same way throughout: a malformed URL or a
 * RuntimeException becomes ApiException, another IOException becomes NetworkException, and
 * SSLException passes through unchanged.
 */
package ch.api.client;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import net.valdelia.HttpTransport;

public final class ApiClient {

    /**
     * extraParams is stored as given, not copied, so later changes to that map reach every request
     * built afterwards. secure always starts true, and the sandbox choice picks which host list
     * index 0 is read from.
     */
    ApiClient(Map<String, String> extraParams, String token, boolean sandbox, ClientInfo info) {
        this.extraParams = extraParams;
        this.token = token;
        this.sandbox = sandbox;
        this.secure = true;
        this.hostIndex = 0;
        // Set current host
        this.currentHost = sandbox ? ALT_HOSTS[hostIndex] : PROD_HOSTS[hostIndex];
        this.info = info;
    }

    /**
     * These five static fields are filled only by the static initializer below, from one decoded
     * table.
     */
    private static final String charset;
    static final String placeholder;
    static final String[] strings;
    private static final String[] PROD_HOSTS;
    private static final String[] ALT_HOSTS;

    // Encoded string table, in order: charset, placeholder, the 70 request strings,
    // the two production hosts and the alternate host. Each entry is XOR-decoded.
    static {
        final String[] encoded = {
            "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "",
            ""
        };
        // Each entry is decoded on its own char array. Position i is XORed with the key at slot i
        // % 5, so the key repeats every five characters; for example, position 7 uses slot 2. XOR
        // with the same key twice restores a character, so this one routine is the whole decoding
        // step.
        final String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] charArray = encoded[n].toCharArray();
            int i = 0;
            do {
                final char ch = charArray[i];
                char key;
                switch (i % 5) {
                    case 0: {
                        key = '2';
                        break;
                    }
                    case 1: {
                        key = 't';
                        break;
                    }
                    case 2: {
                        key = '%';
                        break;
                    }
                    case 3: {
                        key = '\u001d';
                        break;
                    }
                    default: {
                        key = 'F';
                        break;
                    }
                }
                charArray[i] = (char) (ch ^ key);
            } while (++i < charArray.length);
            // Interning means equal decoded strings share one instance.
            decoded[n] = new String(charArray).intern();
        }
        charset = decoded[0];
        placeholder = decoded[1];
        // The table is cut by index: 0 and 1 are single values, 2 to 71 give the 70 request
        // strings (strings[0] is decoded[2]), 72 to 73 give two production hosts, and 74 gives one
        // alternate host.
        strings = Arrays.copyOfRange(decoded, 2, 72);
        PROD_HOSTS = Arrays.copyOfRange(decoded, 72, 74);
        ALT_HOSTS = Arrays.copyOfRange(decoded, 74, 75);
    }

    /**
     * Wraps each value in a one-element list under its key, keeping the input map's iteration
     * order. The result is a LinkedHashMap, so addToList can later append repeated values for a
     * key. While PaymentItem.flag is nonzero, only the first entry is copied.
     */
    private static Map<String, List<String>> toLinkedMap(final Map<String, String> map) {
        final int flag = PaymentItem.flag;
        final LinkedHashMap<String, List<String>> linkedHashMap = new LinkedHashMap<String, List<String>>();
        final Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, String> entry = iterator.next();
            addToList(linkedHashMap, entry.getKey(), entry.getValue());
            if (flag != 0) {
                break;
            }
        }
        return linkedHashMap;
    }

    /**
     * Appends to the key's list and creates the list on first use. A duplicate key adds a second
     * value rather than replacing the first.
     */
    private static void addToList(final Map<String, List<String>> map, final String s, final String e) {
        List<String> list = map.get(s);
        if (list == null) {
            list = new ArrayList<String>();
            map.put(s, list);
        }
        list.add(e);
    }

    /**
     * Returns false for a null collection. Types are compared by reference, and the scan stops at
     * the first match or, if PaymentItem.flag is nonzero, after one element.
     */
    private static boolean containsType(final Collection<Credential> collection, final PaymentItem accountType) {
        final int flag = PaymentItem.flag;
        if (collection != null) {
            final Iterator<Credential> iterator = collection.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                if (iterator.next().type == accountType) {
                    return true;
                }
            } while (flag == 0);
        }
        return false;
    }

    /**
     * currentHost and hostIndex change only through the constructor and rotateHost.
     * baseUrlOverride, when not null, takes precedence over both in getBaseUrl.
     */
    private String currentHost;
    Map<String, String> extraParams;
    private boolean secure;
    private boolean sandbox;
    private String token;
    private ClientInfo info;
    private String baseUrlOverride;
    private int hostIndex;

    /**
     * Chooses the request path: strings[31] when b is true, otherwise strings[30]. A nonzero
     * PaymentItem.flag forces strings[30] even when b is true.
     */
    private static String pathSegment(final boolean b) {
        String s;
        if (b) {
            s = ApiClient.strings[31];
            if (PaymentItem.flag != 0) {
                s = ApiClient.strings[30];
            }
        } else {
            s = ApiClient.strings[30];
        }
        return s + "";
    }

    /**
     * The order of puts sets precedence. params.properties are copied first, the fixed keys
     * overwrite them, extraParams then overwrite the fixed keys, and the secure entry is put last
     * so extraParams cannot remove it.
     */
    final synchronized Session createRequest(RequestParams params, final Parameters parameters, final String s) throws ApiException {
        int flag = PaymentItem.flag;
        final String url = getBaseUrl() + ApiClient.strings[18];
        final Map<String, String> map = new HashMap<>(params.properties);
        map.put(ApiClient.strings[9], s);
        map.put(ApiClient.strings[19], this.token);
        map.put(ApiClient.strings[17], Integer.toString(params.amount));
        map.put(ApiClient.strings[14], params.currency);
        map.put(ApiClient.strings[8], RequestEncoder.encodePrimary(parameters.primary));
        map.put(ApiClient.strings[15], RequestEncoder.encodeSecondary(parameters.secondary));
        map.put(ApiClient.strings[20], info.appName);
        map.put(ApiClient.strings[16], info.platform);
        final String sandboxKey = ApiClient.strings[12];
        String sandboxValue;
        if (this.sandbox) {
            sandboxValue = ApiClient.strings[11];
        }
        else {
            sandboxValue = ApiClient.strings[13];
        }
        map.put(sandboxKey, sandboxValue);
        map.putAll(extraParams);
        if (this.secure) {
            map.put(ApiClient.strings[10], ApiClient.strings[11]);
        }
        // Converted to list values because Session takes a multi-valued map.
        final Map<String, List<String>> linkedMap = toLinkedMap(map);
        final Session session = new Session(url, linkedMap, ApiClient.charset);
        // When Credential.trackSession is set, the shared static PaymentItem.flag is incremented.
        // Every flag check in this class reads that value, so later calls on any instance take the
        // nonzero branches.
        if (Credential.trackSession) {
            flag++;
            PaymentItem.flag = flag;
        }
        return session;
    }

    /**
     * Produces the same parameters as createUrlRequest, but as one string: base URL, path segment,
     * then the map encoded with the decoded charset. Passing a non-null optionalValue selects the
     * other path segment.
     */
    final synchronized String buildUrl(final RequestParams requestParams, final RequestOptions requestOptions, final Collection<Credential> credentials, final String value, final String optionalValue) {
        final Map<String, List<String>> paramMap = buildParams(requestParams, requestOptions, credentials, value, optionalValue);
        String string;
        final boolean b;
        try {
            string = net.valdelia.ClientException.encode(paramMap, ApiClient.charset);
            b = optionalValue != null;
        } catch (UnsupportedEncodingException ex) {
            // The only checked failure here is the charset name being unsupported; it is reported
            // as ApiException.
            throw new ApiException(ApiClient.strings[5], ex);
        }
        final String pathSegment = pathSegment(b);
        return getBaseUrl() + pathSegment + string;
    }

    /**
     * Shared by fetchForName and fetchForHandle: POST the body to base URL plus strings[3], then
     * read and parse the reply. The catch order matters because MalformedURLException and
     * SSLException are both IOExceptions. Without the earlier clauses they would be caught by the
     * IOException clause and become NetworkException.
     */
    private ByteResult postBytes(final byte[] body) throws ClientException, ApiException, SSLException {
        try {
            return RequestEncoder.parseByteResult(HttpTransport.readString(HttpTransport.send(new URL(this.getBaseUrl() + ApiClient.strings[3]), ApiClient.strings[0], body)));
        }
        catch (MalformedURLException ex) {
            throw new ApiException(ApiClient.strings[2], ex);
        }
        catch (SSLException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new NetworkException(ApiClient.strings[2], ex);
        }
        catch (RuntimeException ex) {
            // Parse errors and other runtime failures keep only their message; the cause is not
            // attached.
            throw new ApiException(ApiClient.strings[1] + ex.getMessage());
        }
    }

    /**
     * The body is encoded with this client's extraParams and token. An SSLException rethrown by
     * postBytes is an IOException, so it is caught here and wrapped in ApiException, just like a
     * charset failure.
     */
    final ByteResult fetchForName(final String s) throws NetworkException, ClientException, ApiException {
        try {
            return this.postBytes(RequestEncoder.encodeName(this.extraParams, this.token, s).getBytes(ApiClient.charset));
        }
        catch (IOException ex) {
            throw new ApiException(ApiClient.strings[4], ex);
        }
    }

    /**
     * Same flow as fetchForName, with the body built from a Handle instead of a name.
     */
    final ByteResult fetchForHandle(final Handle handle) throws ClientException, ApiException {
        try {
            return this.postBytes(RequestEncoder.encodeHandle(this.extraParams, this.token, handle).getBytes(ApiClient.charset));
        }
        catch (IOException ex) {
            throw new ApiException(ApiClient.strings[4], ex);
        }
    }

    /**
     * Moves to the next host and wraps around with modulo. In production, with two hosts, the
     * index goes 0, 1, 0. In sandbox there is one alternate host, so 1 % 1 leaves it at 0. If
     * PaymentItem.flag is nonzero in sandbox, control falls through and a production host is
     * chosen instead. An active override still hides the rotated host.
     */
    public final synchronized void rotateHost() {
        ++this.hostIndex;
        if (this.sandbox) {
            this.hostIndex %= ApiClient.ALT_HOSTS.length;
            this.currentHost = ApiClient.ALT_HOSTS[this.hostIndex];
            if (PaymentItem.flag == 0) {
                return;
            }
        }
        this.hostIndex %= ApiClient.PROD_HOSTS.length;
        this.currentHost = ApiClient.PROD_HOSTS[this.hostIndex];
    }

    /**
     * Synchronized like its callers. Java locks are reentrant, so the synchronized request
     * builders can call it while holding the same lock.
     */
    private synchronized String getBaseUrl() {
        if (this.baseUrlOverride != null) {
            return this.baseUrlOverride;
        }
        return this.currentHost;
    }

    /**
     * Unlike buildUrl, the parameters stay in the Session's map instead of being encoded into the
     * URL.
     */
    final synchronized Session createUrlRequest(final RequestParams params, final RequestOptions options, final Collection<Credential> credentials, final String value, final String optionalValue) {
        final String url = this.getBaseUrl() + pathSegment(optionalValue != null);
        final Map<String, List<String>> paramMap = this.buildParams(params, options, credentials, value, optionalValue);
        return new Session(url, paramMap, ApiClient.charset);
    }

    /**
     * Always passes a null optionalValue, so pathSegment(false) selects strings[30].
     */
    final synchronized Session createDefaultRequest(final RequestParams requestParams, final RequestOptions requestOptions, final Collection<Credential> credentials, final String value) {
        return createUrlRequest(requestParams, requestOptions, credentials, value, null);
    }

    /**
     * Builds the full multi-valued parameter map. Precedence works like createRequest: properties
     * first, then fixed keys, then extraParams, then the conditional keys below, which override
     * extraParams. A single credential is picked out only when the collection has exactly one
     * element; for example, two credentials leave credential null, so the TEST check and alias
     * lookup are skipped.
     */
    private Map<String, List<String>> buildParams(final RequestParams params, final RequestOptions options, final Collection<Credential> credentials, final String value, final String optionalValue) {
        final int flag = PaymentItem.flag;
        Credential credential = null;
        if (credentials != null && credentials.size() == 1) {
            credential = credentials.iterator().next();
            if (flag != 0) {
                credential = null;
            }
        }
        final Map<String, String> map = new HashMap<>(params.properties);
        map.put(ApiClient.strings[19], token);
        map.put(ApiClient.strings[17], Integer.toString(params.amount));
        map.put(ApiClient.strings[14], params.currency);
        map.put(ApiClient.strings[44], params.orderReference);
        map.put(ApiClient.strings[58], value);
        map.put(ApiClient.strings[66], info.appName);
        map.put(ApiClient.strings[52], info.appVersion);
        map.put(ApiClient.strings[16], info.platform);
        // autoStart selects strings[63], otherwise strings[43]. A nonzero PaymentItem.flag ends
        // with strings[43] either way.
        if (options.autoStart) {
            map.put(ApiClient.strings[47], ApiClient.strings[63]);
            if (flag != 0) {
                map.put(ApiClient.strings[47], ApiClient.strings[43]);
            }
        } else {
            map.put(ApiClient.strings[47], ApiClient.strings[43]);
        }
        map.put(ApiClient.strings[12], sandbox ? ApiClient.strings[11] : ApiClient.strings[13]);
        map.putAll(extraParams);
        if (params.sign != null) {
            map.put(ApiClient.strings[60], params.sign);
        }
        if (secure) {
            map.put(ApiClient.strings[10], ApiClient.strings[11]);
        }
        if (optionalValue != null) {
            map.put(ApiClient.strings[65], optionalValue);
        }
        map.put(ApiClient.strings[50], ApiClient.strings[11]);
        if (options.clientId != null) {
            map.put(ApiClient.strings[67], options.clientId);
        }
        if (options.authHeader != null) {
            map.put(ApiClient.strings[56], options.authHeader);
        }
        if (options.locale != null) {
            map.put(ApiClient.strings[46], options.locale);
        }
        // Without a listener, any PERSONAL credential is rejected, whether it is the single one or
        // one among several. With a listener, the listener may add or change entries in the map
        // instead.
        if (options.listener == null) {
            if ((credential != null && credential.type == PaymentItem.PERSONAL) || containsType(credentials, PaymentItem.PERSONAL)) {
                throw new IllegalStateException(ApiClient.strings[48]);
            }
        } else {
            options.listener.addParams(map);
        }
        final Callback callback = options.callback;
        // Without a callback, only a single TEST credential is rejected. A TEST credential among
        // several passes this check.
        if (callback == null) {
            if (credential != null && credential.type == PaymentItem.TEST) {
                throw new IllegalStateException(ApiClient.strings[51]);
            }
        } else {
            callback.addParams(map);
        }
        // A BaseResult credential sends its alias and skips alias registration. While
        // PaymentItem.flag is zero, the registration block runs only for other credentials.
        authParams: {
            if (credential instanceof BaseResult) {
                map.put(ApiClient.strings[54], ((BaseResult) credential).alias);
                if (flag == 0) {
                    break authParams;
                }
            }
            if (options.registerAlias) {
                map.put(ApiClient.strings[42], ApiClient.strings[11]);
                map.put(ApiClient.strings[53], ApiClient.strings[41]);
                final RequestOptions defaults = new RequestOptions();
                // Only sent when it differs from the default options
                if (options.legacy != defaults.legacy) {
                    String legacyValue;
                    if (options.legacy) {
                        legacyValue = ApiClient.strings[11];
                    } else {
                        legacyValue = ApiClient.strings[13];
                    }
                    map.put(ApiClient.strings[45], legacyValue);
                }
            }
        }
        map.put(ApiClient.strings[61], ApiClient.strings[57]);
        // Converted before the credential loop so each credential can add another value under the
        // same key instead of replacing it.
        final Map<String, List<String>> linkedMap = toLinkedMap(map);
        if (credentials != null) {
            for (Credential credential2 : credentials) {
                addToList(linkedMap, ApiClient.strings[64], credential2.type.id);
                // A BUSINESS credential also adds a value under strings[59], and it requires the
                // key strings[49] to be present already. That key can only have come from
                // properties, extraParams, the listener or the callback. Otherwise the request
                // fails after the entries have been added.
                if (credential2.type == PaymentItem.BUSINESS) {
                    addToList(linkedMap, ApiClient.strings[59], ApiClient.strings[62]);
                    if (!linkedMap.containsKey(ApiClient.strings[49])) {
                        throw new IllegalStateException(ApiClient.strings[55]);
                    }
                }
                if (flag != 0) {
                    return linkedMap;
                }
            }
        }
        return linkedMap;
    }

    /**
     * Same POST pattern as postBytes, to strings[22], with a login body built from the token and
     * both arguments. Error messages use strings[23] and strings[21].
     */
    final Response sendLogin(final String s, final String e) throws ClientException, ApiException, SSLException {
        try {
            final URL url = new URL(this.getBaseUrl() + ApiClient.strings[22]);
            final String body = RequestEncoder.encodeLogin(this.extraParams, this.token, s, e);
            return RequestEncoder.parseLoginResponse(HttpTransport.readString(HttpTransport.send(url, ApiClient.strings[0], body.getBytes(ApiClient.charset))));
        }
        catch (MalformedURLException ex) {
            throw new ApiException(ApiClient.strings[23], ex);
        }
        catch (SSLException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new NetworkException(ApiClient.strings[23], ex);
        }
        catch (RuntimeException ex) {
            throw new ApiException(ApiClient.strings[21] + ex.getMessage());
        }
    }

    /**
     * Unlike most calls, this body is built without the client's token; the string s is passed to
     * the encoder in its place.
     */
    final ResponseHolder requestWithSession(final RequestParams requestParams, final String s, final PaymentItem accountType) throws ClientException, ApiException, SSLException {
        try {
            final URL url = new URL(this.getBaseUrl() + ApiClient.strings[38]);
            final String body = RequestEncoder.encodeSessionRequest(this.extraParams, s, requestParams, accountType);
            return RequestEncoder.parseSessionResponse(HttpTransport.readString(HttpTransport.send(url, ApiClient.strings[0], body.getBytes(ApiClient.charset))));
        }
        catch (MalformedURLException ex) {
            throw new ApiException(ApiClient.strings[37], ex);
        }
        catch (SSLException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new NetworkException(ApiClient.strings[37], ex);
        }
        catch (RuntimeException ex) {
            throw new ApiException(ApiClient.strings[39] + ex.getMessage());
        }
    }

    /**
     * Posts to the same path, strings[25], as the ListRequest branch of sendPayload, but uses its
     * own encoder and parser.
     */
    final ParsedResponse sendRequestWithParams(final RequestParams requestParams, final PaymentItem accountType, final RequestOptions requestOptions) throws ClientException, ApiException, SSLException {
        try {
            final URL url = new URL(this.getBaseUrl() + ApiClient.strings[25]);
            final String body = RequestEncoder.encodeTypedRequest(this.extraParams, requestParams, accountType, requestOptions);
            return RequestEncoder.parseTypedResponse(HttpTransport.readString(HttpTransport.send(url, ApiClient.strings[0], body.getBytes(ApiClient.charset))));
        }
        catch (MalformedURLException ex) {
            throw new ApiException(ApiClient.strings[68], ex);
        }
        catch (SSLException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new NetworkException(ApiClient.strings[68], ex);
        }
        catch (RuntimeException ex) {
            throw new ApiException(ApiClient.strings[69] + ex.getMessage());
        }
    }

    /**
     * Chooses the path and encoder by runtime type, checking SubmitRequest first. Any other type
     * reaches the IllegalArgumentException. That exception is a RuntimeException, so it is caught
     * below, its stack trace printed, and it is rethrown as ApiException with strings[26] plus the
     * message.
     */
    final PayloadResponse sendPayload(final BaseRequest request) throws ClientException, ApiException, SSLException {
        final int flag = PaymentItem.flag;
        try {
            if (request instanceof SubmitRequest) {
                final URL url = new URL(this.getBaseUrl() + ApiClient.strings[24]);
                final String body = RequestEncoder.encodeObjectRequest(this.extraParams, (SubmitRequest) request);
                if (flag == 0) {
                    return RequestEncoder.parsePayloadResponse(HttpTransport.readString(HttpTransport.send(url, ApiClient.strings[0], body.getBytes(ApiClient.charset))));
                }
            }
            if (request instanceof ListRequest) {
                final URL url = new URL(this.getBaseUrl() + ApiClient.strings[25]);
                final String body = RequestEncoder.encodeListRequest(this.extraParams, (ListRequest) request);
                if (flag == 0) {
                    return RequestEncoder.parsePayloadResponse(HttpTransport.readString(HttpTransport.send(url, ApiClient.strings[0], body.getBytes(ApiClient.charset))));
                }
            }
            throw new IllegalArgumentException(ApiClient.strings[27] + request);
        }
        catch (MalformedURLException ex) {
            throw new ApiException(ApiClient.strings[28], ex);
        }
        catch (SSLException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new NetworkException(ApiClient.strings[28], ex);
        }
        catch (RuntimeException ex) {
            ex.printStackTrace();
            throw new ApiException(ApiClient.strings[26] + ex.getMessage());
        }
    }

    /**
     * Passes strings[34] as the second send argument instead of strings[0], like
     * sendRequestByDescriptor.
     */
    final ResponseHolder requestWithToken(final Descriptor descriptor, final String s) throws ClientException, ApiException, SSLException {
        try {
            final URL url = new URL(this.getBaseUrl() + ApiClient.strings[33]);
            final String body = RequestEncoder.encodeTokenRequest(this.extraParams, descriptor, s);
            return RequestEncoder.parseTokenResponse(HttpTransport.readString(HttpTransport.send(url, ApiClient.strings[34], body.getBytes(ApiClient.charset))));
        }
        catch (MalformedURLException ex) {
            throw new ApiException(ApiClient.strings[32], ex);
        }
        catch (SSLException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new NetworkException(ApiClient.strings[32], ex);
        }
        catch (RuntimeException ex) {
            throw new ApiException(ApiClient.strings[35] + ex.getMessage());
        }
    }

    /**
     * Shares its error strings, strings[32] and strings[35], with requestWithToken, so the two
     * failures cannot be told apart by message.
     */
    final ParsedResponse sendRequestByDescriptor(final Descriptor descriptor) throws ClientException, ApiException, SSLException {
        try {
            final URL url = new URL(this.getBaseUrl() + ApiClient.strings[40]);
            final String body = RequestEncoder.encodeDescriptor(this.extraParams, descriptor);
            return RequestEncoder.parseDescriptorResponse(HttpTransport.readString(HttpTransport.send(url, ApiClient.strings[34], body.getBytes(ApiClient.charset))));
        }
        catch (MalformedURLException ex) {
            throw new ApiException(ApiClient.strings[32], ex);
        }
        catch (SSLException ex) {
            throw ex;
        }
        catch (IOException ex) {
            throw new NetworkException(ApiClient.strings[32], ex);
        }
        catch (RuntimeException ex) {
            throw new ApiException(ApiClient.strings[35] + ex.getMessage());
        }
    }

    /**
     * Passing null removes the override, and getBaseUrl returns to the current rotated host.
     */
    final synchronized void setBaseUrl(final String baseUrlOverride) {
        this.baseUrlOverride = baseUrlOverride;
    }

    /**
     * Returns the live map itself, not a copy, so changes made by the caller affect this client's
     * requests.
     */
    static Map extraParamsOf(final ApiClient apiClient) {
        return apiClient.extraParams;
    }

    /**
     * Goes through getBaseUrl, so it takes the lock and honours the override.
     */
    static String baseUrlOf(final ApiClient apiClient) {
        return apiClient.getBaseUrl();
    }
}

/*
 * Executes HTTP requests synchronously with Apache HttpClient. The constructor builds one pooled
 * client and one shared context whose cookie store copies every cookie into Android's WebView
 * CookieManager, then adds compression interceptors and per-host credentials as the configuration
 * asks. The GET and POST entry points validate the request, copy headers, build the method and go
 * through a common executor that maps timeouts and other failures to the library's exceptions. The
 * raw response is converted into an HttpResponse2 and wrapped with the request id. All calls share
 * the same client, connection pool and cookie context.
 */
package com.albedor.android.girders.core.network.http;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.Credentials;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.client.params.HttpClientParams;
import cz.msebera.android.httpclient.client.protocol.ClientContext;
import cz.msebera.android.httpclient.client.protocol.RequestAcceptEncoding;
import cz.msebera.android.httpclient.client.protocol.ResponseContentEncoding;
import cz.msebera.android.httpclient.conn.ClientConnectionManager;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.conn.PoolingClientConnectionManager;
import cz.msebera.android.httpclient.impl.conn.SchemeRegistryFactory;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.params.HttpProtocolParams;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.girders.core.network.http.exception.HttpRequestException;
import com.albedor.android.girders.core.network.http.exception.HttpWrappedException;
import com.albedor.android.girders.core.network.http.message.HttpRequest2;
import com.albedor.android.girders.core.network.http.message.HttpResponse2;
import com.albedor.android.girders.core.network.http.message.ResponseFactory;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Apache http client implementation.
 *
 */
public class ApacheHttpClient implements HttpExecutor2 {

	/**
	 * Built once in the constructor and reused by every request, so connections come from one
	 * pool.
	 */
	private HttpClient client;
	/**
	 * Holds the cookie store and is passed to each execute, so cookies received are kept across
	 * requests.
	 */
	private HttpContext context;

	protected ApacheHttpClient(final HttpConfiguration config, final KeyStore clientKeyStore, final String clientKeyStorePassword,
			final KeyStore clientTrustStore) {
		// Overridable hook; the default ignores the key and trust stores and returns the standard
		// http/https registry.
		final SchemeRegistry schemeRegistry = createSchemeRegistry(clientKeyStore, clientKeyStorePassword, clientTrustStore);
		final ClientConnectionManager ccm = new PoolingClientConnectionManager(schemeRegistry);
		if (ccm instanceof PoolingClientConnectionManager) {
			final PoolingClientConnectionManager pcm = (PoolingClientConnectionManager) ccm;
			// Caps pooled connections per host route and in total, from the configuration.
			pcm.setDefaultMaxPerRoute(config.maxConnectionsPerRoute);
			pcm.setMaxTotal(config.maxConnectionsTotal);
		}

		final HttpParams params = new BasicHttpParams();
		// Sets whether the client follows redirects itself, from the configuration.
		HttpClientParams.setRedirecting(params, config.handleRedirections);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, config.charset);
		// POST bodies send Expect: 100-continue, so the server can refuse before the body is
		// uploaded.
		HttpProtocolParams.setUseExpectContinue(params, true);
		// Checks a pooled connection before reuse, so a connection the server has closed is not
		// reused.
		HttpConnectionParams.setStaleCheckingEnabled(params, true);
		// Both timeouts are in milliseconds; exceeding them surfaces as ConnectTimeoutException or
		// SocketTimeoutException in executeRequest.
		HttpConnectionParams.setConnectionTimeout(params, config.connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, config.socketTimeout);

		client = new DefaultHttpClient(ccm, params);

		// CookieSyncManager must exist before the store below calls getInstance(), which otherwise
		// throws.
		CookieSyncManager.createInstance(GirdersApplication.getInstance());

		//Initialize cookie store using Android CookieManager
		final CookieStore cookieStore = new BasicCookieStore() {

			@Override
			public boolean clearExpired(final Date date) {
				// Expired cookies are removed from the WebView cookie jar too and synced before
				// this store drops its own.
				CookieManager.getInstance().removeExpiredCookie();
				CookieSyncManager.getInstance().sync();
				return super.clearExpired(date);
			}

			@Override
			public void clear() {
				// Clears both jars so the WebView and this client hold the same cookies.
				CookieManager.getInstance().removeAllCookie();
				CookieSyncManager.getInstance().sync();
				super.clear();
			}

			@Override
			public void addCookie(final Cookie cookie) {
				// For a cookie named sid with value abc, domain d, path / and no expiry this
				// builds "sid=abc; domain=d; path=/", because cookieAttr skips the empty expires
				// value.
				String cookieValue = cookie.getName() + "=" + cookie.getValue() + "; " + "domain=" + cookie.getDomain();
				final SimpleDateFormat expiryFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
				expiryFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				cookieValue += cookieAttr("expires", cookie.getExpiryDate() != null ? expiryFormat.format(cookie
						.getExpiryDate()) : "");
				cookieValue += cookieAttr("path", cookie.getPath());

				// Written under the cookie's domain so WebViews loading that domain send it as
				// well; super.addCookie keeps the client's own copy.
				CookieManager.getInstance().setCookie(cookie.getDomain(), cookieValue);
				CookieSyncManager.getInstance().sync();
				super.addCookie(cookie);
			}

			private String cookieAttr(final String name, final String value) {
				// Null or empty values add nothing, so an absent attribute never appears as a bare
				// "name=".
				return (value == null || value.length() <= 0) ? "" : "; " + name + "=" + value;
			}
		};

		//Bind a local http context
		context = new BasicHttpContext();
		// Requests executed with this context read and write cookies through the store above.
		context.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		//Support encoded streams
		if (config.supportEncodedStreams) {
			((DefaultHttpClient) client).addRequestInterceptor(new RequestAcceptEncoding());
			((DefaultHttpClient) client).addResponseInterceptor(new ResponseContentEncoding());
		}

		//Handle HTTP authentication
		if (config.enableHttpAuthentication) {
			// Each entry registers credentials for one host and port scope; a later entry with the
			// same scope replaces an earlier one.
			for (final HttpConfiguration.Credentials2 credential : config.credentials) {
				final String user = credential.username;
				final String passwd = credential.password;
				final Credentials credentials = new UsernamePasswordCredentials(user, passwd);

				String httpHost = credential.url;
				// "ANY" maps to AuthScope's wildcard host.
				if ("ANY".equals(httpHost)) {
					httpHost = AuthScope.ANY_HOST;
				}

				final int httpPort;
				if ("ANY".equals(credential.port)) {
					// -1 is AuthScope's wildcard port and matches any port.
					httpPort = -1;
				} else {
					// A port that is not a number throws NumberFormatException out of the
					// constructor.
					httpPort = Integer.parseInt(credential.port);
				}

				((DefaultHttpClient) client).getCredentialsProvider().setCredentials(new AuthScope(httpHost, httpPort), credentials);
			}

		}

	}

	/**
	 * Creates the scheme registry.
	 */
	@SuppressWarnings("UnusedParameters")
	protected SchemeRegistry createSchemeRegistry(final KeyStore clientKeyStore, final String clientKeyStorePassword, final KeyStore clientTrustStore) {
		return SchemeRegistryFactory.createDefault();
	}

	/**
	 * Send GET request to indicated URL. The returned object will be available in the same thread.
	 */
	@Override
	public final HttpResponse2 execute(final HttpRequest2 request) throws HttpGeneralException, HttpWrappedException,
			HttpRequestException, IOException {
		// Fails fast with HttpGeneralException on a null request or URI, before any network work.
		validateRequest(request);

		final HttpGet httpMethod = new HttpGet(request.uri);
		addHeaders(httpMethod, request.getHeaders());
		final HttpResponse2 httpResponse = executeRequest(httpMethod);
		// The response is tagged with the request id so callers can match it to its request.
		return ResponseFactory.wrap(request.id, httpResponse);
	}

	/**
	 * Send POST request.
	 */
	@Override
	public final HttpResponse2 executeUnchecked(final HttpRequest2 request) throws HttpRequestException,
			HttpWrappedException, HttpGeneralException, IOException {
		validateRequest(request);

		final HttpPost httpPost = new HttpPost(request.uri);
		addHeaders(httpPost, request.getHeaders());

		// A null body sends a POST with no entity.
		if (request.body != null) {
			ContentType contentType = null;
			if (request.contentType != null) {
				// The charset defaults to UTF-8 only when a content type is given; for example,
				// application/json with no charset becomes application/json; charset=UTF-8.
				final String charset = request.charset != null ? request.charset : "UTF-8";
				contentType = ContentType.create(request.contentType, charset);
			}

			if (contentType != null) {
				final HttpEntity entity = new ByteArrayEntity(request.body, contentType);
				httpPost.setEntity(entity);
			} else {
				// Without a content type the entity carries no Content-Type header.
				final HttpEntity entity = new ByteArrayEntity(request.body);
				httpPost.setEntity(entity);
			}
		}

		final HttpResponse2 httpResponse = executeRequest(httpPost);
		return ResponseFactory.wrap(request.id, httpResponse);
	}

	/**
	 * Checks if the {@link HttpRequest2} object is valid for execution and sending.
	 */
	private static void validateRequest(final HttpRequest2 request) throws HttpGeneralException {
		if (request == null) {
			throw new HttpGeneralException("The request can't be null");
		}
		if (request.uri == null) {
			throw new HttpGeneralException("The URL must not be null");
		}
	}

	/**
	 * Adds the indicated headers to the indicated {@link HttpRequest} object.
	 * 
	 * @param httpRequest
	 *            the object to which the headers are to be added.
	 * @param headers
	 *            the headers to be added.
	 */
	private static void addHeaders(final HttpRequest httpRequest, final Map<String, String> headers) {
		// A null map adds nothing; otherwise entries are added in the map's iteration order.
		if (headers != null) {
			for (final Map.Entry<String, String> entry : headers.entrySet()) {
				httpRequest.addHeader(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Executes the request and converts the received response.
	 */
	private HttpResponse2 executeRequest(final HttpUriRequest httpRequest) throws HttpRequestException, HttpWrappedException, IOException {
		HttpResponse httpResponse = null;

		try {
			// Executing with the shared context is what applies the cookie store and keeps cookies
			// between calls.
			if (context != null) {
				httpResponse = client.execute(httpRequest, context);
			} else {
				httpResponse = client.execute(httpRequest);
			}
		} catch (final SocketTimeoutException ste) {
			// Read and connect timeouts both become HttpRequestException, the network-error case
			// callers handle.
			Log.e("Http", "Error sending request: socket time out");
			throw new HttpRequestException(ste);
		} catch (final ConnectTimeoutException cte) {
			Log.e("Http", "Error sending request: connection time out");
			throw new HttpRequestException(cte);
		} catch (final Exception ex) {
			// Any other failure, including other IOExceptions and runtime errors, is wrapped in
			// HttpWrappedException; the timeout catches must stay above this one.
			Log.e("Http", "Error sending request");
			throw new HttpWrappedException(ex);
		}

		return buildResponse(httpResponse);
	}

	/**
	 * Copies content type, body, status, reason and headers into a new HttpResponse2; a null
	 * response yields an empty one.
	 */
	private static HttpResponse2 buildResponse(final HttpResponse httpResponse) {
		final HttpResponse2 response = new HttpResponse2();
		if (httpResponse != null) {
			if (httpResponse.getEntity() != null) {
				if (httpResponse.getEntity().getContentType() != null) {
					response.setContentType(httpResponse.getEntity().getContentType().getValue());
				}

				try {
					// Reads the whole body into memory and consumes the entity; a read failure
					// returns null rather than a partial response.
					response.setResponseData(EntityUtils.toByteArray(httpResponse.getEntity()));
				} catch (final IOException e) {
					Log.w("Http", e);
					return null;
				}
			}

			if (httpResponse.getStatusLine() != null) {
				response.setStatusCode(httpResponse.getStatusLine().getStatusCode());
			} else {
				// 0 marks a response that has no status line.
				response.setStatusCode(0);
			}

			if (httpResponse.getStatusLine() != null) {
				response.setReasonPhrase(httpResponse.getStatusLine().getReasonPhrase());
			}

			if (httpResponse.getAllHeaders() != null) {
				// A HashMap keeps one value per name, so for repeated headers such as several
				// Set-Cookie lines the last one wins.
				final Map<String, String> headers = new HashMap<String, String>();
				for (final Header header : httpResponse.getAllHeaders()) {
					headers.put(header.getName(), header.getValue());
				}

				response.setHeaders(headers);
			}

		}
		return response;
	}

}

/*
 * Runs one payment or alias registration until it reaches a final state. proceed lazily builds the
 * ApiClient, may first hand off to the subclass's wallet flow, then encodes the payment page
 * request and gives it to onData; the subclass reports the page's outcome back through
 * onPaymentResult, onCancel or onError. Each outcome sets state and calls finish, which clears the
 * session, releases resources and notifies callback, so callback must be set before any outcome.
 * The package-level static helpers let other code reach private fields such as token and response.
 */
package ch.api.client;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.LongAdder;

import ch.api.client.integration.ErrorListener;
import ch.api.client.integration.SuccessListener;
import ch.melrivel.integration.Payload;

/**
 * The payment process: it opens the payment page (or first the wallet or the Melrivel app), reads
 * the result the page redirects to, and tells the listeners. The platform part (web view, dialogs,
 * wallets, app switch) is left to the subclass.
 */
public abstract class SessionController implements UrlResultListener {
    /**
     * The messages of the process. Like the library's other string tables they are hidden, and
     * blank in this tree.
     */
    public static final String[] STRINGS = new String[28];
    /** Tells which option a payment method needs and the process lacks. */
    public static final String ERROR_FORMAT = "%s";

    static {
        // Every slot is filled so no message is null when formatted or shown.
        Arrays.fill(STRINGS, "");
    }

    /**
     * Becomes SUCCESS, FAILED or CANCELLED when the process ends, and RESUMED through setTask or
     * markResolved.
     */
    public SessionState state = SessionState.INITIAL;
    public final RequestOptions config = new RequestOptions();
    /** Counts the page requests of the session; the process resets it before it starts. */
    public final LongAdder monitor = new LongAdder();
    public Callback callback;
    public ApiClient apiClient;
    public RedirectUrlHandler store;
    /**
     * A single worker thread, so tasks given to runTask run one at a time in submission order.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Holds the last task that started the process: proceed stores one that calls proceed again,
     * runTask stores the task it queues.
     */
    public Runnable startTask;
    public Runnable resumeTask;

    /**
     * Exactly one of request and settings is non-null, as the constructors show; code choosing
     * between payment and registration tests request or settings for null.
     */
    private final RequestParams request;
    private final Descriptor settings;
    private Collection<Credential> credentials;
    private BaseResult response;
    private Exception lastError;
    /**
     * Token from a wallet payment; while it is null, a process limited to Google Pay or Samsung
     * Pay goes to the wallet before the page.
     */
    private String token;
    /**
     * Set only once the page request reaches onData, so cancel calls pollSession only when a page
     * was requested.
     */
    private boolean pageRequested;

    protected SessionController(RequestParams request, Credential credential) {
        // The immutable singleton list is fine because credentials is only ever replaced, never
        // changed in place.
        this(request, Collections.singletonList(credential));
    }

    protected SessionController(RequestParams request, Collection<Credential> credentials) {
        this.request = request;
        this.settings = null;
        this.credentials = credentials;
    }

    protected SessionController(Descriptor settings) {
        this.request = null;
        this.settings = settings;
        this.credentials = settings.methods;
    }

    /**
     * Opens the payment page; a process limited to Google Pay or Samsung Pay first takes the
     * payment in the wallet, and the page then continues with its token.
     */
    public final void proceed() {
        ApiClient client = client();
        // Stored before the network check, so it is set even when proceed stops early.
        this.startTask = new Runnable() {
            public void run() {
                proceed();
            }
        };
        // Without a network, reportFailure calls onAuthStateChanged(true) and no request is built.
        if (!hasNetwork()) {
            reportFailure(this);
            return;
        }
        // The wallet branches run only when the process is limited to that one method; once
        // setToken stores a token, the next proceed skips both and sends the token with the page
        // request.
        if (this.token == null && uses(PaymentItem.GOOGLE_PAY)) {
            onResult(this.request, new SuccessCallback(this));
            return;
        }
        if (this.token == null && uses(PaymentItem.SAMSUNG_PAY)) {
            onStatus(this.request, new ErrorCallback(this));
            return;
        }
        onBusyChanged(true);
        this.monitor.increment();
        // A registration has no order, so its request carries an empty reference, amount 0 and no
        // signature, with the descriptor's merchant, currency and properties.
        RequestParams params = this.request != null ? this.request
                : new RequestParams(this.settings.merchantId, "", this.settings.currency, 0, null, this.settings.properties);
        Session session = client.createUrlRequest(params, this.config, this.credentials, createSessionKey(), this.token);
        byte[] body;
        try {
            body = net.valdelia.ClientException.encode(session.params, session.charset).getBytes(session.charset);
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset ends the process as FAILED through onError, and the page is
            // never requested.
            failWith(this, new ApiException(e.getMessage(), e));
            return;
        }
        this.pageRequested = true;
        onData(session.url, body, 0, null);
    }

    /** Stops the page, if one was requested, and ends the process as cancelled. */
    public void cancel() {
        if (this.pageRequested) {
            pollSession();
        }
        this.state = SessionState.CANCELLED;
        finish();
    }

    public final BaseResult getResponse() {
        return this.response;
    }

    public final Exception getLastError() {
        return this.lastError;
    }

    public final String getSessionName() {
        // Order reference for a payment, merchant id for a registration.
        return this.request != null ? this.request.orderReference : this.settings.merchantId;
    }

    public final String getSessionMode() {
        // Joins the method ids with spaces and trims the trailing one; e.g. VISA and MASTER_CARD
        // give "VIS ECA", an empty collection gives an empty string.
        StringBuilder mode = new StringBuilder();
        for (Credential credential : this.credentials) {
            mode.append(credential.type.id).append(' ');
        }
        return mode.toString().trim();
    }

    public final void checkOption(String name, Object option, boolean used) {
        // Only an option that is used and missing fails; a missing unused option passes.
        if (used && option == null) {
            throw new IllegalArgumentException(String.format(ERROR_FORMAT, name));
        }
    }

    /** Whether the process is limited to the given method. */
    public final boolean uses(PaymentItem type) {
        // True only for exactly one credential of that type; none, two or a null collection give
        // false.
        return this.credentials != null && this.credentials.size() == 1
                && this.credentials.iterator().next().type == type;
    }

    public final void runTask(Runnable task) {
        this.startTask = task;
        this.executor.execute(task);
    }

    @Override
    public void onPaymentResult(String reference, String type, String alias, String maskedNumber, Integer expiryYear,
            Integer expiryMonth, String holder, Map<String, String> params) {
        // fromValue returns null for an unknown id, so the result then carries a null method.
        PaymentItem item = PaymentItem.fromValue(type);
        // Without an alias, response keeps what it held, e.g. a value set through setResponse, and
        // the process still ends as SUCCESS.
        if (alias != null) {
            // A PostFinance card keeps only alias and masked number; another method with a masked
            // number gets the card details, with a missing expiry year or month stored as 0.
            if (item == PaymentItem.POST_FINANCE) {
                this.response = new CardResponse(alias, maskedNumber);
            } else if (maskedNumber != null) {
                this.response = new DetailedResult(item, alias, maskedNumber, expiryYear != null ? expiryYear : 0,
                        expiryMonth != null ? expiryMonth : 0, holder);
            } else {
                this.response = new BaseResult(item, alias);
            }
        }
        this.state = SessionState.SUCCESS;
        finish();
    }

    @Override
    public void onCancel() {
        cancel();
    }

    @Override
    public void onError(Exception error, Map<String, String> params, String reference) {
        this.lastError = error;
        this.state = SessionState.FAILED;
        finish();
    }

    private void finish() {
        // Cleanup runs before listeners are told, so they see the final state with resources
        // released; a null callback throws here.
        clearSession();
        releaseResources();
        this.callback.notifyListeners();
    }

    private synchronized ApiClient client() {
        // Synchronized, so concurrent callers build one ApiClient; the subclass hooks for headers,
        // agent, auth key and user id are read only on this first call, and store is derived from
        // the new client's base url.
        if (this.apiClient == null) {
            String merchantId = this.request != null ? this.request.merchantReference : this.settings.merchantId;
            this.apiClient = new ApiClient(getHeaders(), merchantId, false, new ClientInfo(getAgent(), getAuthKey(), getUserId()));
            this.store = new RedirectUrlHandler(ApiClient.baseUrlOf(this.apiClient));
        }
        return this.apiClient;
    }

    /** Whether the process may use the given method. */
    protected final boolean validateType(PaymentItem type) {
        for (Credential credential : this.credentials) {
            if (credential.type == type) {
                return true;
            }
        }
        return false;
    }

    /** Limits the process to the method the user chose. */
    protected final void selectType(PaymentItem type) {
        // Afterwards uses(type) is true, so a later proceed without a token goes to the wallet
        // flow when the type is Google Pay or Samsung Pay.
        notifyCandidate(new Credential(type));
    }

    protected final void notifyCandidate(Credential credential) {
        this.credentials = Collections.singletonList(credential);
    }

    protected void restart() {
        proceed();
    }

    protected void onSessionError(Exception e) {
        failWith(this, e);
    }

    protected abstract void pollSession();

    protected abstract void onAuthStateChanged(boolean showCancel);

    protected abstract void releaseResources();

    protected abstract String getAgent();

    protected abstract String getAuthKey();

    protected abstract String createSessionKey();

    protected abstract Map<String, String> getHeaders();

    protected abstract String getUserId();

    protected abstract void setAuthKey(String url);

    protected abstract void setRegion(String code);

    protected abstract void setUserId(String code);

    protected abstract void onFailure(String message, Throwable cause);

    protected abstract void onResult(RequestParams request, SuccessListener listener);

    protected abstract void onPayload(Payload payload);

    protected abstract void sendRaw(String payload);

    protected abstract void clearSession();

    protected abstract void onBusyChanged(boolean busy);

    protected abstract void onLogin(Payload payload);

    protected abstract boolean hasNetwork();

    protected abstract void onData(String url, byte[] body, int scriptFlag, String script);

    protected abstract void onStatus(RequestParams request, ErrorListener listener);

    static void setTask(SessionController controller, Runnable task) {
        controller.resumeTask = task;
        // Storing a resume task also marks the process RESUMED.
        controller.state = SessionState.RESUMED;
    }

    static Runnable getCurrentTask(SessionController controller) {
        return controller.resumeTask;
    }

    static Executor getExecutor(SessionController controller) {
        return controller.executor;
    }

    static void failWith(SessionController controller, Exception e) {
        // Goes through onError with empty params and no reference, so the process ends as FAILED
        // and listeners are told.
        controller.onError(e, Collections.<String, String>emptyMap(), null);
    }

    /** Sends the wallet's payload to the payment server; null when that failed. */
    static ResponseHolder fetchPageFor(SessionController controller, String payload, PaymentItem type) {
        try {
            // A registration sends the payload with the descriptor, a payment with the order and
            // the method.
            if (controller.settings != null) {
                return controller.client().requestWithToken(controller.settings, payload);
            }
            return controller.client().requestWithSession(controller.request, payload, type);
        } catch (NetworkException e) {
            reportFailure(controller);
            return null;
        } catch (Exception e) {
            failWith(controller, e);
            return null;
        }
    }

    static void setToken(SessionController controller, String token) {
        controller.token = token;
    }

    static void scheduleWorker(SessionController controller) {
        // Runs proceed directly on the calling thread, not on executor.
        controller.proceed();
    }

    static void setResponse(SessionController controller, BaseResult response) {
        controller.response = response;
    }

    static void resetWith(SessionController controller, boolean busy) {
        controller.onBusyChanged(busy);
    }

    static Descriptor getSettings(SessionController controller) {
        return controller.settings;
    }

    static ApiClient getClient(SessionController controller) {
        return controller.client();
    }

    static RequestParams getRequest(SessionController controller) {
        return controller.request;
    }

    static RequestOptions getConfig(SessionController controller) {
        return controller.config;
    }

    static Map getExtras(SessionController controller) {
        return ApiClient.extraParamsOf(controller.client());
    }

    static void markResolved(SessionController controller) {
        controller.state = SessionState.RESUMED;
    }

    static void reportFailure(SessionController controller) {
        // Network trouble is reported through onAuthStateChanged(true); state is left unchanged.
        controller.onAuthStateChanged(true);
    }
}

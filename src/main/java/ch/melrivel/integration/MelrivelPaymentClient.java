/*
 * Drives one payment session on Android by filling in the hooks of SessionController. It shows a
 * WebPane or a PaymentDialog with a delayed progress indicator, and it hands individual steps to
 * PaymentActivity intents, Google Pay readiness checks, Samsung Pay custom sheets and a
 * UofCallback. Construction runs attachConfig, which records the creating thread and a Handler so
 * later callbacks can post UI work back to that thread. Each new client overwrites a static
 * instance, through which static entry points such as notifyListener, connect and initState reach
 * the newest session. Header names, intent extra keys, the URL pattern and messages come from a
 * string table filled once when the class loads.
 */
package ch.melrivel.integration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import ch.api.client.AppInfo;
import ch.api.client.Credential;
import ch.api.client.Descriptor;
import ch.api.client.NetworkException;
import ch.api.client.PaymentItem;
import ch.api.client.RequestParams;
import ch.api.client.SessionController;
import ch.api.client.SessionState;
import ch.api.client.RedirectUrlHandler;
import ch.api.client.integration.ErrorListener;
import ch.api.client.integration.SuccessListener;
import ch.api.client.process.DisplayContext;

import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.h$1;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.c_2$6;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountBoxControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.SheetControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.SheetItemType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MelrivelPaymentClient extends SessionController {
  /**
   * Preference entry read by getAgent, together with prefsName.
   */
  private static String prefsKey;
  private static String prefsName;
  /**
   * Tag for every Log call made by this class.
   */
  static String logTag;
  /**
   * Holds exactly 20 entries (indexes 0 to 19), published only after the whole table has been
   * filled.
   */
  private static String[] strings2;
  /**
   * Most recently constructed client; the static notify, connect and init helpers act on it and do
   * nothing while it is null.
   */
  private static MelrivelPaymentClient instance = null;

  // decodes the string table and the single string constants
  static {
    // Fills 23 strings in this order: logTag, prefsName, prefsKey, then table slots 0 to 19. The
    // step value starts at 19, and each case names the next destination.
    String[] table = new String[20];
    int slot = 0;
    String source = "";
    int step = 19;
    decode:
    while (true) {
      char[] chars = source.toCharArray();
      int length = chars.length;
      int pos = 0;
      int stage;
      // A one-character source starts by transforming; a longer one first checks for the end and
      // then transforms one character per pass.
      if (length <= 1) {
        stage = 0;
      } else {
        stage = 1;
      }
      while (true) {
        if (stage == 0) {
          int index = pos;
          char[] buffer = chars;
          while (true) {
            char ch = buffer[pos];
            int key;
            // Each character is XORed with one of five keys, chosen by its position modulo 5. For
            // example, position 7 gives 7 % 5 = 2, so key 40.
            switch (index % 5) {
              case 0:
                key = 83;
                break;
              case 1:
                key = 109;
                break;
              case 2:
                key = 40;
                break;
              case 3:
                key = 28;
                break;
              default:
                key = 115;
                break;
            }
            buffer[pos] = (char) (key ^ ch);
            pos = index + 1;
            // Only one character is transformed per pass; control then returns to stage 1 to test
            // whether the whole array is done.
            if (length != 0) {
              break;
            }
            buffer = chars;
            index = pos;
            pos = length;
          }
          stage = 1;
          continue;
        }
        if (length <= pos) {
          // Interned so that equal decoded values share one String instance.
          String value = new String(chars).intern();
          switch (step) {
            case 0:
              table[slot] = value;
              slot = 2;
              source = "";
              step = 1;
              continue decode;
            case 1:
              table[slot] = value;
              slot = 3;
              source = "";
              step = 2;
              continue decode;
            case 2:
              table[slot] = value;
              slot = 4;
              source = "";
              step = 3;
              continue decode;
            case 3:
              table[slot] = value;
              slot = 5;
              source = "";
              step = 4;
              continue decode;
            case 4:
              table[slot] = value;
              slot = 6;
              source = "";
              step = 5;
              continue decode;
            case 5:
              table[slot] = value;
              slot = 7;
              source = "";
              step = 6;
              continue decode;
            case 6:
              table[slot] = value;
              slot = 8;
              source = "";
              step = 7;
              continue decode;
            case 7:
              table[slot] = value;
              slot = 9;
              source = "";
              step = 8;
              continue decode;
            case 8:
              table[slot] = value;
              slot = 10;
              source = "";
              step = 9;
              continue decode;
            case 9:
              table[slot] = value;
              slot = 11;
              source = "";
              step = 10;
              continue decode;
            case 10:
              table[slot] = value;
              slot = 12;
              source = "";
              step = 11;
              continue decode;
            case 11:
              table[slot] = value;
              slot = 13;
              source = "";
              step = 12;
              continue decode;
            case 12:
              table[slot] = value;
              slot = 14;
              source = "";
              step = 13;
              continue decode;
            case 13:
              table[slot] = value;
              slot = 15;
              source = "";
              step = 14;
              continue decode;
            case 14:
              table[slot] = value;
              slot = 16;
              source = "";
              step = 15;
              continue decode;
            case 15:
              table[slot] = value;
              slot = 17;
              source = "";
              step = 16;
              continue decode;
            case 16:
              table[slot] = value;
              slot = 18;
              source = "";
              step = 17;
              continue decode;
            case 17:
              table[slot] = value;
              slot = 19;
              source = "";
              step = 18;
              continue decode;
            case 18:
              // The last slot assigns the finished table to strings2 and leaves the loop; any
              // reader of strings2 before this point would see null.
              table[slot] = value;
              strings2 = table;
              break decode;
            // The first three decoded values go to the single constants; step -1 then falls into
            // the default branch, which starts the table at slot 0.
            case 19:
              logTag = value;
              source = "";
              step = 20;
              continue decode;
            case 20:
              prefsName = value;
              source = "";
              step = 21;
              continue decode;
            case 21:
              prefsKey = value;
              source = "";
              step = -1;
              continue decode;
            default:
              table[slot] = value;
              slot = 1;
              source = "";
              step = 0;
              continue decode;
          }
        }
        stage = 0;
      }
    }
  }

  /**
   * Assigned through setWebView, stopped by pollSession and removed in clearSession.
   */
  private WebPane webView;
  /**
   * Shown and hidden by onBusyChanged and dismissed by releaseResources.
   */
  private DelayedProgress bridge;
  /**
   * Bound to the looper of the thread that built the client; every posted UI task runs there.
   */
  private Handler handler;
  /**
   * Set by onResult; notifyListener and notifyListenerCode deliver to it.
   */
  private SuccessListener listener; // result listener
  /**
   * Once true, onData drops incoming pages; set by pollSession or markFinished and never reset
   * here.
   */
  private boolean finished;
  /**
   * Id of the constructing thread; clearSession compares it to decide whether to post through the
   * handler.
   */
  private long threadId;
  public DisplayContext config2;

  /**
   * Each constructor lets the superclass validate its arguments and then runs attachConfig, which
   * throws IllegalArgumentException for a null config.
   */
  public MelrivelPaymentClient(DisplayContext config, RequestParams params, Credential credential) throws IllegalArgumentException {
    super(params, credential);
    this.attachConfig(config);
  }

  public MelrivelPaymentClient(DisplayContext config, RequestParams params, Collection<Credential> candidates) throws IllegalArgumentException {
    super(params, candidates);
    this.attachConfig(config);
  }

  public MelrivelPaymentClient(DisplayContext config, Descriptor descriptor) {
    super(descriptor);
    this.attachConfig(config);
  }

  @Override
  protected final synchronized void pollSession() {
    this.finished = true;
    this.webView.stopLoading();
  }

  @Override
  protected final void onAuthStateChanged(boolean auth) {
    // Posted so the dialog task runs on the constructing thread, whatever thread reports the
    // change.
    ConfirmDialogTask task = new ConfirmDialogTask(this, auth);
    this.handler.post(task);
  }

  @Override
  protected final void releaseResources() {
    SafeUi.dismissProgress(this.bridge);
  }

  @Override
  protected final String getAgent() {
    // Reads private-mode preferences; returns null when the entry is absent.
    return this.config2.getActivity().getSharedPreferences(MelrivelPaymentClient.prefsName, 0).getString(MelrivelPaymentClient.prefsKey, null);
  }

  @Override
  protected final String getAuthKey() {
    return MelrivelPaymentClient.strings2[10];
  }

  @Override
  protected final String createSessionKey() {
    // Two-letter language code of the default locale, for example "de" for a German locale.
    return Locale.getDefault().getLanguage();
  }

  @Override
  protected final Map<String, String> getHeaders() {
    int guard = DisplayContext.guard;
    // Built fresh on each call from the table names plus device manufacturer, model, OS release
    // and SDK level.
    Map<String, String> headers = new HashMap<>();
    headers.put(MelrivelPaymentClient.strings2[8], MelrivelPaymentClient.strings2[5]);
    headers.put(MelrivelPaymentClient.strings2[13], MelrivelPaymentClient.strings2[10]);
    headers.put(MelrivelPaymentClient.strings2[6], Build.MANUFACTURER);
    headers.put(MelrivelPaymentClient.strings2[7], Build.MODEL);
    headers.put(MelrivelPaymentClient.strings2[9], Build.VERSION.RELEASE);
    // For example, SDK level 33 is sent as "33".
    headers.put(MelrivelPaymentClient.strings2[11], Integer.toString(Build.VERSION.SDK_INT));
    // Empty when the package lookup in getTargetSdk fails.
    headers.put(MelrivelPaymentClient.strings2[12], this.getTargetSdk());
    // When Credential.guarded is set, the shared DisplayContext.guard counter goes up, which
    // changes the early-return checks made elsewhere in this class.
    if (Credential.guarded) {
      guard++;
      DisplayContext.guard = guard;
    }
    return headers;
  }

  @Override
  protected final String getUserId() {
    // Joins table slot 3, the OS release, slot 4 and the target SDK. For example, release "13" and
    // target 34 give slot3 + "13" + slot4 + "34".
    return MelrivelPaymentClient.strings2[3] + Build.VERSION.RELEASE + MelrivelPaymentClient.strings2[4] + this.getTargetSdk();
  }

  @Override
  protected final void setAuthKey(String key) {
    // Posted so the account task runs on the constructing thread.
    AccountTask accountTask = new AccountTask(this, key);
    this.handler.post(accountTask);
  }

  @Override
  protected final void setRegion(String bounds) {
    UofCallback callback = new UofCallback(this, PageClient.melrivelEnvironment);
    // The callback is both the holder of the SDK and the receiver of its result.
    callback.sdk.payWithCode(bounds, callback, this.config2.getActivity());
  }

  @Override
  protected final void setUserId(String url) {
    UofCallback callback = new UofCallback(this, PageClient.melrivelEnvironment);
    callback.sdk.registerForUOF(url, callback, this.config2.getActivity());
  }

  @Override
  protected final void onFailure(String key, Throwable intent) {
    // With no throwable the message is logged alone, and the method returns while the guard
    // counter is zero; otherwise it is logged with the throwable.
    if (intent == null) {
      Log.w(MelrivelPaymentClient.logTag, key);
      if (DisplayContext.guard == 0) {
        return;
      }
    }
    Log.w(MelrivelPaymentClient.logTag, key, intent);
  }

  @Override
  protected final void onResult(RequestParams request, SuccessListener callback) {
    // Stored before the activity starts, so a result from PaymentActivity through notifyListener
    // finds a listener.
    this.listener = callback;
    Intent startPayment = new Intent(this.config2.getActivity(), PaymentActivity.class);
    startPayment.putExtra(MelrivelPaymentClient.strings2[18], PageClient.googlePayConfig);
    startPayment.putExtra(MelrivelPaymentClient.strings2[17], request);
    // Passes the controller's inherited config field, not config2.
    startPayment.putExtra(MelrivelPaymentClient.strings2[19], this.config);
    this.config2.getActivity().startActivity(startPayment);
  }

  @Override
  protected final void restart() {
    super.restart();
  }

  @Override
  protected final void onPayload(Payload payload) {
    Session request = new Session(PageClient.googlePayConfig, this.config2.getActivity(), this.config);

    IsReadyToPayRequest readyToPayRequest =
        IsReadyToPayRequest.fromJson(request.toReadyToPayJson().toString());
    // A null readiness request makes the payload report itself unavailable.
    if (readyToPayRequest != null) {
      ObjectRequest.createPaymentsClient(request.activity, request.walletOptions)
          .isReadyToPay(readyToPayRequest);
      new ResultHandler(request, payload);
      throw new UnsupportedOperationException("");
    } else {
      payload.onUnavailable();
    }
  }

  @Override
  protected final void sendRaw(String pathname) {
    Intent intent = new Intent(this.config2.getActivity(), PaymentActivity.class);
    intent.putExtra(MelrivelPaymentClient.strings2[15], pathname);
    // If PaymentActivity is already on top of the task, SINGLE_TOP delivers this intent to it
    // instead of creating another instance.
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    this.config2.getActivity().startActivity(intent);
  }

  @Override
  protected final void clearSession() {
    // On the constructing thread a null handler is passed; from any other thread the stored
    // Handler is passed.
    Handler handler2 = Thread.currentThread().getId() == this.threadId ? null : this.handler;
    DisplayContext config3 = this.config2;
    WebPane webView2 = this.webView;
    // When a dialog exists it is dismissed, and while the guard is zero the container view is left
    // untouched.
    if (config3.dialog != null) {
      SafeUi.dismissDialog(config3.dialog);
      if (DisplayContext.guard == 0) {
        return;
      }
    }
    SafeUi.removeViewOnHandler(webView2, config3.container, handler2);
  }

  @Override
  protected final void onBusyChanged(boolean state) {
    // Shows the indicator and returns while the guard is zero; false hides it.
    if (state) {
      this.bridge.requestShow();
      if (DisplayContext.guard == 0) {
        return;
      }
    }
    this.bridge.requestHide();
  }

  @Override
  protected final void onLogin(Payload loginRequest) {
    AppInfo samsungPayConfig = PageClient.samsungPayConfig;
    // The helper supplies the context and partner info for a Samsung Pay status request;
    // LoginCallback receives its outcome together with the original payload.
    PayHelper helper = new PayHelper(this.config2.context, samsungPayConfig);
    com.samsung.android.sdk.samsungpay.v2.h statusClient =
        new com.samsung.android.sdk.samsungpay.v2.h(helper.context, helper.partnerInfo());
    LoginCallback callback = new LoginCallback(helper, loginRequest);
    new h$1(statusClient, statusClient.d, statusClient.c(), "", callback);
  }

  private String getVersionName() {
    String versionName;
    try {
      Context context = this.config2.context;
      versionName =
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      Log.e(MelrivelPaymentClient.logTag, MelrivelPaymentClient.strings2[14]);
      versionName = MelrivelPaymentClient.strings2[10];
    }
    return versionName;
  }

  @Override
  protected final void onSessionError(Exception e) {
    super.onSessionError(e);
  }

  @Override
  protected final boolean hasNetwork() {
    return NetworkUtils.isConnected(this.config2.context);
  }

  @Override
  protected final synchronized void onData(String type, byte[] body, int status, String message) {
    // Pages arriving after finished is set are ignored; otherwise they are loaded on the UI thread
    // with the progress indicator shown.
    if (!this.finished) {
      PostUrlTask task = new PostUrlTask(this, message, status, type, body);
      this.handler.post(task);
      this.onBusyChanged(true);
    }
  }

  @Override
  protected final void onStatus(RequestParams request, ErrorListener listener) {
    SheetHelper sheetHelper = new SheetHelper(this.config2.context, PageClient.samsungPayConfig.serviceId);
    AppInfo merchantInfo = PageClient.samsungPayConfig;
    // The amount arrives in minor units. For example, 1250 becomes 12.5.
    double amount = request.amount / 100.0;
    CustomSheet customSheet = new CustomSheet();
    String currency = request.currency;
    String controlId = SheetHelper.amountControlId;
    AmountBoxControl amountBox = new AmountBoxControl(controlId, currency);
    amountBox.a(amount, SheetHelper.strings[0]);
    // Inserting at the current size places the amount box at the end of the sheet.
    int position = customSheet.a.size();
    if (position < 0 || position > customSheet.a.size()) {
      throw new IllegalArgumentException("");
    }
    // Rejects the box when the sheet already holds a control for the box's id.
    if (customSheet.a(amountBox.d) != null) {
      throw new IllegalArgumentException("");
    }
    // An amount box must end with an AMOUNT_TOTAL item; an empty box or a different last item
    // throws IllegalArgumentException.
    if (amountBox.c == SheetControl.Controltype.AMOUNTBOX) {
      int last = amountBox.a.size() - 1;
      if (last < 0) {
        throw new IllegalArgumentException("");
      }
      if (!amountBox.a.get(last).a.equals(SheetItemType.AMOUNT_TOTAL)) {
        throw new IllegalArgumentException("");
      }
    }
    customSheet.a.add(position, amountBox);
    CustomSheetPaymentInfo.a_2 builder = new CustomSheetPaymentInfo.a_2();
    builder.b = merchantInfo.merchantName;
    builder.a = request.merchantReference;
    builder.c = request.orderReference;
    // Requests the 3DS protocol and keeps the address section off the payment sheet.
    builder.d = CustomSheetPaymentInfo.PaymentProtocol.PROTOCOL_3DS;
    builder.e = CustomSheetPaymentInfo.AddressInPaymentSheet.DO_NOT_SHOW;
    builder.f = SheetHelper.toCardBrands(merchantInfo.cardBrands);
    builder.h = true;
    builder.i = false;
    builder.k = customSheet;
    CustomSheetPaymentInfo paymentInfo = new CustomSheetPaymentInfo(builder, (byte) 0);
    Context context = sheetHelper.context;
    Bundle metadata = new Bundle();
    // The partner metadata marks the service as in-app payment.
    metadata.putString(SheetHelper.strings[1], SpaySdk.b_2.INAPP_PAYMENT.toString());
    String serviceId = sheetHelper.serviceId;
    PartnerInfo partnerInfo = new PartnerInfo(serviceId, metadata);
    com.samsung.android.sdk.samsungpay.v2.payment.c_2 paymentManager =
        new com.samsung.android.sdk.samsungpay.v2.payment.c_2(context, partnerInfo);
    // The callback keeps the decimal amount, the manager and the caller's error listener so it can
    // report the sheet's outcome.
    PaymentCallback paymentCallback = new PaymentCallback(sheetHelper, amount, paymentManager, listener);
    Context managerContext = paymentManager.d;
    PartnerInfo managerPartnerInfo = paymentManager.c();
    // The sheet request is issued at API level 1.3 with the partner info taken from the manager.
    String apiLevel = SpaySdk.a_2.LEVEL_1_3.n;
    new c_2$6(paymentManager, managerContext, managerPartnerInfo, apiLevel, paymentCallback, paymentInfo);
  }

  private String getTargetSdk() {
    // Stays empty if the package lookup fails, so callers get "" rather than an exception.
    String sdk = "";
    try {
      Context context = this.config2.context;
      sdk = Integer.toString(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).targetSdkVersion);
    } catch (PackageManager.NameNotFoundException e) {
    }
    return sdk;
  }

  private void attachConfig(DisplayContext config) {
    if (config == null) {
      throw new IllegalArgumentException(MelrivelPaymentClient.strings2[2]);
    } else {
      this.config2 = config;
      DisplayContext current = this.config2;
      // never true; mirrors the config's own argument check
      if (this == null) {
        throw new IllegalArgumentException(DisplayContext.strings[1]);
      }
      // Without a host container, the UI is placed in a PaymentDialog owned by this client.
      if (current.container == null) {
        current.dialog = new PaymentDialog(current, current.context, this);
      }
      // new Handler() binds to the current thread's Looper, so construction must happen on a
      // thread that has one.
      this.handler = new Handler();
      this.threadId = Thread.currentThread().getId();
      this.bridge = new DelayedProgress(this.config2.context, this.config2.errorTexts.getIndicatorMessage(this.config2.context));
      // A later client replaces this one as the target of the static helpers.
      MelrivelPaymentClient.instance = this;
      return;
    }
  }

  /**
   * Static accessors give classes in this package access to private state and methods.
   */
  static String versionOf(MelrivelPaymentClient client) {
    return client.getVersionName();
  }

  static WebPane setWebView(MelrivelPaymentClient client, WebPane view) {
    client.webView = view;
    return view;
  }

  static WebPane createWebView(MelrivelPaymentClient client) {
    WebPane webView2 = new WebPane(client.config2.context);
    // -1 is MATCH_PARENT for both width and height.
    webView2.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    Callback.attach(webView2.jsInterface);
    WebSettings webSettings = webView2.getSettings();
    // JavaScript is enabled and pinch zoom is allowed without on-screen zoom buttons; PageClient
    // receives the navigation callbacks for this client.
    webSettings.setJavaScriptEnabled(true);
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setDisplayZoomControls(false);
    webView2.setWebViewClient(new PageClient(client, (byte) 0));
    webView2.setWebChromeClient(new WebChromeClient());
    return webView2;
  }

  static DisplayContext getConfig(MelrivelPaymentClient client) {
    return client.config2;
  }

  static boolean markFinished(MelrivelPaymentClient client) {
    // Always returns true.
    client.finished = true;
    return client.finished;
  }

  static boolean isFinished(MelrivelPaymentClient client) {
    return client.finished;
  }

  static WebPane getWebView(MelrivelPaymentClient client) {
    return client.webView;
  }

  static RedirectUrlHandler getStore(MelrivelPaymentClient client) {
    return client.store;
  }

  static PaymentItem parseUrlState(String url) {
    // Compiles the pattern from slot 0 on every call; returns the first match's group 1 converted
    // by PaymentItem.fromValue, or null when nothing matches.
    Matcher m = Pattern.compile(strings2[0]).matcher(url);
    return m.find() ? PaymentItem.fromValue(m.group(1)) : null;
  }

  private static boolean checkKeyword(String url) {
    // A null URL counts as not containing the keyword.
    if (url != null) {
      if (url.contains(strings2[16])) {
        return true;
      }
    }
    return false;
  }

  static boolean containsKeyword(String url) {
    return checkKeyword(url);
  }

  static void notifyListenerCode(int status) {
    // Without a client the code is dropped silently; with a client but no listener,
    // IllegalStateException with slot 1 is thrown.
    if (MelrivelPaymentClient.instance == null) {
      return;
    }
    MelrivelPaymentClient client = MelrivelPaymentClient.instance;
    if (client.listener != null) {
      client.listener.onError(status);
      if (DisplayContext.guard == 0) {
        return;
      }
    }
    throw new IllegalStateException(strings2[1]);
  }

  static boolean checkType(MelrivelPaymentClient client, PaymentItem type) {
    return client.validateType(type);
  }

  static void notifyListener(String pathname) {
    if (MelrivelPaymentClient.instance == null) {
      return;
    }
    MelrivelPaymentClient client = MelrivelPaymentClient.instance;
    if (client.listener != null) {
      client.listener.onResult(pathname);
      if (DisplayContext.guard == 0) {
        return;
      }
    }
    throw new IllegalStateException(strings2[1]);
  }

  static void connect() {
    // Same effect as initSession.
    MelrivelPaymentClient client = MelrivelPaymentClient.instance;
    if (client != null) {
      client.proceed();
    }
  }

  static void initState(String key) {
    MelrivelPaymentClient client = MelrivelPaymentClient.instance;
    if (client != null && client.store != null) {
      // Only URLs the store recognizes as result URLs are handed to it, with this client as the
      // target.
      if (client.store.isResultUrl(key)) {
        client.store.handleUrl(key, client);
      }
    }
  }

  static void dispatchType(MelrivelPaymentClient client, PaymentItem type) {
    // Same as forwardType.
    client.selectType(type);
  }

  static void forwardType(MelrivelPaymentClient client, PaymentItem type) {
    client.selectType(type);
  }

  static void useCandidate(MelrivelPaymentClient client, PaymentItem type) {
    // Wraps the type in a new Credential before offering it as a candidate.
    client.notifyCandidate(new Credential(type));
  }

  static RedirectUrlHandler readStore(MelrivelPaymentClient client) {
    return client.store;
  }

  static void executeNextState(MelrivelPaymentClient client) throws IllegalStateException {
    int guard = PaymentItem.guard;
    // Rotates the API host before scheduling, so the retried task uses the next host.
    client.apiClient.rotateHost();
    // STARTED schedules startTask and RESUMED schedules resumeTask on the executor; any other
    // state throws IllegalStateException with the state appended.
    if (client.state == SessionState.STARTED) {
      client.executor.execute(client.startTask);
      if (guard == 0) {
        return;
      }
    }
    if (client.state == SessionState.RESUMED) {
      client.executor.execute(client.resumeTask);
      if (guard == 0) {
        return;
      }
    }
    throw new IllegalStateException(SessionController.STRINGS[22] + client.state);
  }

  static void initSession() {
    MelrivelPaymentClient client = MelrivelPaymentClient.instance;
    if (client != null) {
      client.proceed();
    }
  }

  static Exception createException(String message) {
    // Wraps the message so callers can treat it as a network failure.
    return new NetworkException(message);
  }

  static void onAuthError(
      MelrivelPaymentClient client, Exception exception, Map attributes) throws IllegalArgumentException {
    // Both error helpers forward to onError with null as the third argument.
    client.onError(exception, attributes, null);
  }

  static void onLoginError(
      MelrivelPaymentClient client, Exception exception, Map attr) throws IllegalArgumentException {
    client.onError(exception, attr, null);
  }
}

/*
 * Starts a payment or card-registration session through the ch.api.client library and reports the
 * outcome to a CardSelectionListener. startPayment builds either a Descriptor for registration
 * only or RequestParams for a charge. It picks the offered methods from the application's shared
 * PaymentMethodConfig and creates a PaymentProcess. A ProcessListener attached to that process
 * turns SUCCESS, FAILED and CANCELLED states into listener calls, posted through a Handler to the
 * thread that called startPayment. The method then moves the session controller from INITIAL to
 * STARTED, validates options for the chosen payment items and asks the controller to proceed.
 */
package com.albedor.android.wemlin.tickets.ui.service.payment;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import ch.api.client.AppNotInstalledException;
import ch.api.client.CardResponse;
import ch.api.client.BaseResult;
import ch.api.client.ClientException;
import ch.api.client.Credential;
import ch.api.client.Descriptor;
import ch.api.client.DetailedResult;
import ch.api.client.PaymentItem;
import ch.api.client.RequestParams;
import ch.api.client.SessionController;
import ch.api.client.SessionState;
import ch.api.client.RefreshTask;
import ch.api.client.resources.NetworkErrorTexts;
import ch.api.client.process.DisplayContext;
import ch.api.client.process.PaymentProcess;
import ch.api.client.process.ProcessListener;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.cards.CardSelectionListener;
import com.albedor.android.wemlin.tickets.cards.detailed.CardBase;
import com.albedor.android.wemlin.tickets.cards.detailed.FullCard;
import com.albedor.android.wemlin.tickets.cards.detailed.MaskedCard;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class PaymentProcessor {

    public final Context context;
    /**
     * Receives results on the thread that started the payment: onCardSelected on success,
     * onCardToggled with an error text on failure, onCancel on cancellation.
     */
    final CardSelectionListener listener;
    private final String merchantId;
    private final String merchantName;

    public PaymentProcessor(final Context context,
                            final CardSelectionListener listener) {
        this.context = context;
        this.listener = listener;

        this.merchantId = TicketsApplication.getInstance2().getTestPassword();
        this.merchantName = TicketsApplication.getInstance2().getTestPin();
    }

    /**
     * Triggers a payment transaction.
     *
     * @param orderNumber the reference number of the order
     * @param amount the amount in CHF
     */
    public final void startPayment(Context ctx, String orderNumber, float amount,
        Credential paymentMethod) {
      // Delegates with nothingToPayMode false, so an amount is requested.
      startPayment(ctx, orderNumber, amount, paymentMethod, false);
    }

    /**
     * Triggers a payment transaction or, in nothing-to-pay mode, only registers a payment method.
     *
     * @param orderNumber the reference number of the order
     * @param amount the amount in CHF
     * @param nothingToPayMode set to true if you don't want to request money
     */
    public final void startPayment(Context ctx, final String orderNumber, float amount,
        Credential paymentMethod, boolean nothingToPayMode) {
      // Converts francs to whole cents by rounding rather than truncating: 4.5f becomes 450, and a
      // float that scales to something like 28.9999 becomes 29 where a plain cast would give 28.
      final int amountInCents = (int) Math.round(amount * 100.0);
      final Map<String, String> properties = new HashMap<String, String>(1);
      properties.put("customTheme", "default");
      properties.put("melrivelForceWebAlias", "yes");

      // The application keeps a single PaymentMethodConfig; it is created on first use and its
      // method list is reparsed if it was cleared, so later payments reuse the same parsed
      // methods.
      TicketsApplication application = TicketsApplication.getInstance2();
      if (application.paymentMethodConfig == null) {
          application.paymentMethodConfig = new PaymentMethodConfig();
      }
      PaymentMethodConfig methodConfig = application.paymentMethodConfig;
      if (methodConfig.paymentMethods == null) {
          methodConfig.paymentMethods = PaymentMethodConfig.parsePaymentMethods(methodConfig.paymentConfig);
      }
      Collection<Credential> methods = methodConfig.paymentMethods;

        final PaymentProcess processor;
        // Only registration mode needs a Descriptor; a charge uses RequestParams instead, so the
        // descriptor stays null there.
        final Descriptor descriptor = nothingToPayMode
                ? new Descriptor(merchantId, "CHF", methods, properties)
                : null;

      DisplayContext displayContext = new DisplayContext(new NetworkErrorTexts(), ctx);
      if (nothingToPayMode) {
            processor = new PaymentProcess(displayContext, descriptor);
      } else {
            final RequestParams params = new RequestParams(merchantId, orderNumber, "CHF", amountInCents, merchantName,
                properties);

            // A caller-chosen method restricts the process to that one; otherwise every configured
            // method is offered.
            if (paymentMethod != null) {
              processor = new PaymentProcess(displayContext, params, paymentMethod);
            } else {
              processor = new PaymentProcess(displayContext, params, methods);
            }
      }

        TicketsApplication.getInstance();

        // Both flags are set on the controller configuration before the session is started below,
        // so they apply to this run.
        processor
                .controller.config.registerAlias = true;
        processor
                .controller.config.autoStart = true;
        // new Handler() binds to the calling thread's Looper, so startPayment must run on a thread
        // with a Looper, such as the main thread, and listener calls come back on it.
        final Handler handler = new Handler();

        final ProcessListener resultListener = new ProcessListener() {
            @Override
            public void onStateChanged(PaymentProcess source) {
                final SessionState state = source.controller.state;
                switch (state) {
                    case SUCCESS: {
                        final BaseResult response = source.controller.getResponse();
                        // The card type follows the response type: full details for DetailedResult, a
                        // masked number for CardResponse, token and alias otherwise, and null when
                        // there is no response.
                        final CardBase finalTransactionId = response != null ? (response instanceof DetailedResult ? new FullCard(
                                ((DetailedResult) response).type.id,
                                ((DetailedResult) response).alias,
                                ((DetailedResult) response).description,
                                ((DetailedResult) response).code,
                                ((DetailedResult) response).count,
                                ((DetailedResult) response).detail
                        ) : (response instanceof CardResponse ? new MaskedCard(
                                ((CardResponse) response).type.id,
                                ((CardResponse) response).alias,
                                ((CardResponse) response).maskedCardNumber
                        ) : (response != null ? new CardBase(response.type.id, response.alias) : null)))
                                : null;
                        // Posting keeps the listener call on the Handler's thread, whichever
                        // thread reports the state change.
                        handler.post(new Runnable() {
                            public void run() {
                                listener.onCardSelected(orderNumber, finalTransactionId);
                            }
                        });
                        break;
                    }
                    case FAILED: {
                        final Exception exception = source.controller.getLastError();
                        final String errorMessage;
                        final boolean showContactMessage;
                        // Only unexpected errors ask the UI to show a contact hint; Melrivel not
                        // installed and client errors with a code do not.
                        if (exception instanceof AppNotInstalledException) {
                            errorMessage = context.getString(
                                    R.string.melrivel_not_installed);
                            showContactMessage = false;
                        } else if (exception instanceof ClientException) {
                            int code = ((ClientException) exception).code;
                            // A client error appends its code; for example, a message "Declined"
                            // with code 51 becomes "Declined (51)".
                            errorMessage = exception.getMessage() + " (" + code + ")";
                            showContactMessage = false;
                        } else {
                            errorMessage = exception.getMessage();
                            showContactMessage = true;
                        }
                        Log.e("DataTransService", errorMessage, exception);
                        handler.post(new Runnable() {
                            public void run() {
                                listener.onCardToggled(errorMessage, showContactMessage);
                            }
                        });
                        break;
                    }
                    // CANCELLED is the last case, so the missing break has no effect; any other
                    // state falls through the switch and is ignored.
                    case CANCELLED: {
                        handler.post(new Runnable() {
                            public void run() {
                                listener.onCancel();
                            }
                        });
                    }
                }
            }
        };
        // The listener is attached and the monitor reset before the session is started below, so
        // state changes from this run reach the listener.
        processor.listeners.add(resultListener);
        processor.controller.monitor.reset();

        // Starts the session: validates the options required by the chosen payment items, then proceeds
        final SessionController controller = processor.controller;
        // The state check and transition happen under the controller's lock, so of two concurrent
        // starts of the same controller only one passes; a controller not in INITIAL makes this
        // throw IllegalStateException.
        synchronized (controller) {
            if (controller.state != SessionState.INITIAL) {
                throw new IllegalStateException(SessionController.STRINGS[16]);
            }
            new StringBuilder().append(SessionController.STRINGS[15]).append(controller.getSessionName())
                    .append(SessionController.STRINGS[17]).append(controller.getSessionMode()).append(")");
            controller.state = SessionState.STARTED;
        }
        // Each check is given the option set and whether the session uses the matching payment
        // item: wallet, app switch or invoice.
        controller.checkOption(SessionController.STRINGS[26], controller.config.walletOptions,
                controller.uses(PaymentItem.WALLET));
        controller.checkOption(SessionController.STRINGS[27], controller.config.appSwitchOptions,
                controller.uses(PaymentItem.APP_SWITCH));
        controller.checkOption(SessionController.STRINGS[20], controller.config.invoiceOptions,
                controller.uses(PaymentItem.INVOICE));
        String signatureName = SessionController.STRINGS[3];
        // A session using signed items needs a signature in the configuration; otherwise
        // IllegalArgumentException is thrown before proceeding.
        if (controller.config.signature == null && controller.uses(PaymentItem.SIGNED)) {
            throw new IllegalArgumentException(String.format(SessionController.ERROR_FORMAT, signatureName));
        }
        // App-switch sessions first run a RefreshTask; when PaymentItem.buildMode is 0 the method
        // returns there without calling proceed.
        if (controller.uses(PaymentItem.APP_SWITCH)) {
            controller.runTask(new RefreshTask(controller));
            if (PaymentItem.buildMode == 0) {
                return;
            }
        }
        controller.proceed();

    }

}

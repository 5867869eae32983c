/*
 * Shows the stored payment methods and keeps the list in step with storage. loadMethods reads
 * storage on the background executor and hands a map of card to "is default" to showMethods.
 * showMethods rebuilds every row and refills the lookup maps of the two shared listeners, which
 * map a switch or a delete view to its card. The list is reloaded on each resume, after
 * onCardSelected has stored a new card, and through reloadCallback after a delete or a default
 * change, whether that change succeeded or failed.
 */
package com.albedor.android.wemlin.tickets.ui.settings.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.girders.core.persistence.StoreException;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.cards.CardSelectionListener;
import com.albedor.android.wemlin.tickets.cards.detailed.CardBase;
import com.albedor.android.wemlin.tickets.model2.PaymentMethodStorage;
import com.albedor.android.wemlin.tickets.ui.base.HomeUpActivity;
import com.albedor.android.wemlin.tickets.ui.base.callback.ActivityFutureCallback;
import com.albedor.android.wemlin.tickets.ui.service.payment.PaymentProcessor;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;
import com.albedor.android.wemlin.tickets.ui.util.UiUtils;
import com.google.common.util.concurrent.FutureCallback;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Lists the stored payment methods with their logos. Each row has a switch that makes the method the
 * default (the switches are exclusive) and a delete button that removes it after a confirmation. A
 * new method is registered through the payment process without paying anything.
 */
public class PaymentSettingsActivity extends HomeUpActivity implements CardSelectionListener {

    /**
     * Emptied and refilled by showMethods with one inflated row per method.
     */
    private ViewGroup methodsHolder;
    /**
     * Visible only while the last loaded map was empty.
     */
    private View emptyView;
    /**
     * Both listeners serve every row and are rebuilt nowhere else, so they must exist before the
     * first showMethods; onCreate runs before the onResume that triggers it.
     */
    private PaymentCheckListener checkListener;
    private DeletePaymentClickListener deleteListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_settings);

        methodsHolder = (ViewGroup) findViewById(R.id.paymentSettingsMethodsHolder);
        emptyView = findViewById(R.id.paymentSettingsEmpty);

        // After a delete or a change of the default, the list is read again from the storage.
        final FutureCallback<String> reloadCallback = new FutureCallback<String>() {
            @Override
            public void onSuccess(String alias) {
                loadMethods();
            }

            @Override
            public void onFailure(Throwable t) {
                // The list is reloaded even on failure, so the switches go back to what storage
                // holds rather than keeping the user's tap.
                showError(null, "The payment method could not be changed.", t);
                loadMethods();
            }
        };
        deleteListener = new DeletePaymentClickListener(this, reloadCallback);
        checkListener = new PaymentCheckListener(reloadCallback);

        findViewById(R.id.paymentSettingsAddButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity implements CardSelectionListener and is passed in, so the card the
                // process registers arrives in onCardSelected, which stores it and reloads the
                // list.
                new PaymentProcessor(PaymentSettingsActivity.this, PaymentSettingsActivity.this)
                        .startPayment(PaymentSettingsActivity.this, null, 0f, null, true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here also refreshes the list when the user comes back from the payment process
        // or another screen.
        loadMethods();
    }

    /**
     * Reads the stored methods and the default alias in the background, then shows one row a method.
     */
    private void loadMethods() {
        BackgroundExecutor.getInstance().submit(new Callable<Map<CardBase, Boolean>>() {
            @Override
            public Map<CardBase, Boolean> call() throws Exception {
                final PaymentMethodStorage storage = TicketsApplication.getInstance2().getPaymentMethodStorage();
                // One load gives a single snapshot, so the default alias and the aliases cannot
                // disagree.
                final Map<String, Object> allData = storage.dataStore.load();
                // With no default stored this is null, and every card gets false. For example,
                // aliases A and B with default "B" yield {A=false, B=true}.
                final String defaultAlias = (String) allData.get("defaultAliasData");
                // Keeps the order in which parseAliases returns the aliases, and the rows appear
                // in that order.
                final Map<CardBase, Boolean> methods = new LinkedHashMap<>();
                for (Object method : storage.parseAliases(allData).values()) {
                    final CardBase card = (CardBase) method;
                    // A card whose alias is null throws NullPointerException here, which fails the
                    // task and ends in handleError.
                    methods.put(card, card.alias.equals(defaultAlias));
                }
                return methods;
            }
        }).addCallback(new ActivityFutureCallback<Map<CardBase, Boolean>>(this) {
            @Override
            public void handleResult(Map<CardBase, Boolean> methods) {
                showMethods(methods);
            }

            @Override
            public void handleError(Throwable t) {
                showError(null, "The payment methods could not be loaded.", t);
            }
        });
    }

    private void showMethods(Map<CardBase, Boolean> methods) {
        // Clearing both maps before adding rows drops the old views, so a switch or button from an
        // earlier list no longer maps to a card.
        methodsHolder.removeAllViews();
        checkListener.methodsByButton.clear();
        deleteListener.methodsByView.clear();
        final LayoutInflater inflater = LayoutInflater.from(this);
        for (Map.Entry<CardBase, Boolean> entry : methods.entrySet()) {
            final CardBase card = entry.getKey();
            // Not attached here, so the row gets the holder's layout params but is added only
            // after it is filled.
            final View row = inflater.inflate(R.layout.payment_settings_row, methodsHolder, false);

            final int logo = UiUtils.getLogoResId(card);
            // -1 means no logo is known for the card, and the image view keeps its layout default.
            if (logo != -1) {
                ((ImageView) row.findViewById(R.id.paymentSettingsLogo)).setImageResource(logo);
            }
            ((TextView) row.findViewById(R.id.paymentSettingsAlias)).setText(UiUtils.getAlias(card));

            final CompoundButton defaultSwitch = (CompoundButton) row.findViewById(R.id.paymentSettingsDefault);
            // The state is set before the listener is attached, so setting it does not reach
            // checkListener or change storage.
            defaultSwitch.setChecked(entry.getValue());
            checkListener.methodsByButton.put(defaultSwitch, card);
            defaultSwitch.setOnCheckedChangeListener(checkListener);

            final View deleteButton = row.findViewById(R.id.paymentSettingsDelete);
            deleteListener.methodsByView.put(deleteButton, card);
            deleteButton.setOnClickListener(deleteListener);

            methodsHolder.addView(row);
        }
        emptyView.setVisibility(methods.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCardSelected(String type, final CardBase card) {
        // A null card means nothing was registered, so nothing is stored and nothing is reloaded.
        if (card == null) {
            return;
        }
        // Storing runs on the background executor, and a StoreException goes to handleError.
        BackgroundExecutor.getInstance().submit(new Callable<CardBase>() {
            @Override
            public CardBase call() throws StoreException {
                TicketsApplication.getInstance2().getPaymentMethodStorage().addAlias(card);
                return card;
            }
        }).addCallback(new ActivityFutureCallback<CardBase>(this) {
            @Override
            public void handleResult(CardBase result) {
                loadMethods();
            }

            @Override
            public void handleError(Throwable t) {
                showError(null, getString(R.string.error_storing_alias), t);
            }
        });
    }

    @Override
    public void onCardToggled(String message, boolean fatal) {
        // A fatal failure gets the fixed message; otherwise the message from the caller is shown.
        MessageUtils.showMessage(this, getString(R.string.transaction_failed_title),
                fatal ? getString(R.string.transaction_failed_message) : message);
    }

    /**
     * A cancelled process changed nothing, so the list stays as it is.
     */
    @Override
    public void onCancel() {
    }
}

/*
 * Makes a set of check buttons act as a single choice of default payment method, allowing none,
 * and stores the choice in the background. A tap unchecks every other button. It then saves the
 * tapped card's alias as the default, or on uncheck deletes the stored default. The updating flag
 * stays set until that work completes, which blocks further changes.
 */
package com.albedor.android.wemlin.tickets.ui.settings.payment;

import android.widget.CompoundButton;

import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.girders.core.persistence.ObjectStore;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model2.PaymentMethodStorage;
import com.albedor.android.wemlin.tickets.cards.detailed.CardBase;
import com.google.common.util.concurrent.FutureCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public final class PaymentCheckListener implements CompoundButton.OnCheckedChangeListener {
		
	/**
	 * Each button must be mapped to its card; an unmapped button yields a null card, and the
	 * background work then fails.
	 */
	Map<CompoundButton, CardBase> methodsByButton;
	
	/**
	 * True from a handled change until the background work reports back.
	 */
	private boolean updating;
	
	private FutureCallback<String> aliasCallback;
	
	public PaymentCheckListener(final FutureCallback<String> defaultAliasChangeCallback) {
		
		methodsByButton = new HashMap<>();
		
		updating = false;
		
		this.aliasCallback = defaultAliasChangeCallback;
	}

	@Override
	public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
		
		if (!updating) {
			updating = true;

			final CardBase data = methodsByButton.get(compoundButton);

			// Unchecking the others notifies this listener again for each one that was checked;
			// with updating set, those calls land in the else branch.
			for (final CompoundButton button : methodsByButton.keySet()) {
				button.setChecked(false);
			}

			// Restores the tapped button's state, since the loop also unchecked it.
			compoundButton.setChecked(checked);

			BackgroundExecutor.getInstance().submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    if (checked) {
                        TicketsApplication.getInstance2().getPaymentMethodStorage().setDefaultAlias(data.alias);
                    } else {
                        // clear the stored default alias
                        final PaymentMethodStorage paymentMethodStorage = TicketsApplication.getInstance2().getPaymentMethodStorage();
                        final ObjectStore dataStore = paymentMethodStorage.dataStore;
                        final Map<String, Object> map = dataStore.load();
                        // Drops the default entry from the stored map and writes the map back,
                        // then sets the "da" preference to false.
                        map.remove("defaultAliasData");
                        dataStore.save(map);
                        paymentMethodStorage.preferences.putBoolean("da", false);
                    }
                    return data.alias;
                }}).addCallback(new FutureCallback<String>() {
                    @Override
                    public void onSuccess(final String alias) {
                        if (PaymentCheckListener.this.aliasCallback != null) {
                            PaymentCheckListener.this.aliasCallback.onSuccess(alias);
                        }
                        updating = false;
                    }

                    @Override
                    public void onFailure(final Throwable exception) {
                        // The tapped button is unchecked on failure, so no button shows a default.
                        compoundButton.setChecked(false);
                        updating = false;
                        if (PaymentCheckListener.this.aliasCallback != null) {
                            PaymentCheckListener.this.aliasCallback.onFailure(exception);
                        }
                    }
                });
		} else {
			// Any change made during an update is reset to unchecked, including taps while the
			// background work runs.
			compoundButton.setChecked(false);
		}
	}
}

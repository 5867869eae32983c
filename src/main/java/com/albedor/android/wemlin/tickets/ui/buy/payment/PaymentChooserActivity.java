package com.albedor.android.wemlin.tickets.ui.buy.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.cards.detailed.CardBase;
import com.albedor.android.wemlin.tickets.model2.PaymentMethodStorage;
import com.albedor.android.wemlin.tickets.ui.base.HomeUpActivity;
import com.albedor.android.wemlin.tickets.ui.base.callback.ActivityFutureCallback;
import com.albedor.android.wemlin.tickets.ui.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Lets the user choose one of the stored payment methods for the order. The chosen one is
 * returned as "selectedAlias"; the last row, a new payment method, returns no alias, and back
 * cancels.
 */
public class PaymentChooserActivity extends HomeUpActivity {

    private ArrayAdapter<CardBase> adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ListView listView = new ListView(this);
        setContentView(listView);
        adapter = new ArrayAdapter<CardBase>(this, android.R.layout.simple_list_item_1,
                android.R.id.text1, new ArrayList<CardBase>()) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                // the row of a new payment method holds no card, so the rows are filled here
                final TextView view = (TextView) (convertView != null ? convertView
                        : getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
                final CardBase card = getItem(position);
                if (card == null) {
                    view.setText(R.string.register_payment_method);
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    view.setText(UiUtils.getAlias(card));
                    final int logoResId = UiUtils.getLogoResId(card);
                    view.setCompoundDrawablesWithIntrinsicBounds(logoResId == -1 ? 0 : logoResId, 0, 0, 0);
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final Intent result = new Intent();
                final CardBase card = adapter.getItem(position);
                if (card != null) {
                    result.putExtra("selectedAlias", card);
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });

        BackgroundExecutor.getInstance().submit(new Callable<List<CardBase>>() {
            @Override
            public List<CardBase> call() throws Exception {
                final PaymentMethodStorage paymentMethodStorage =
                        TicketsApplication.getInstance2().getPaymentMethodStorage();
                final Map<?, ?> aliases = paymentMethodStorage.parseAliases(paymentMethodStorage.store.getAll());
                final List<CardBase> cards = new ArrayList<CardBase>();
                for (final Object card : aliases.values()) {
                    cards.add((CardBase) card);
                }
                // the row for a new payment method
                cards.add(null);
                return cards;
            }
        }).addCallback(new ActivityFutureCallback<List<CardBase>>(this) {
            @Override
            public void handleResult(final List<CardBase> cards) {
                adapter.addAll(cards);
            }

            @Override
            public void handleError(final Throwable throwable) {
                showError(null, "Error loading payment methods", throwable);
            }
        });
    }
}

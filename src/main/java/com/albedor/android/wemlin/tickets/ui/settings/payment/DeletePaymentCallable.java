/*
 * Background task that removes the stored payment alias of the card mapped to a clicked view, then
 * returns that alias for the completion callback.
 */
package com.albedor.android.wemlin.tickets.ui.settings.payment;

import android.view.View;

import com.albedor.android.wemlin.tickets.TicketsApplication;

import java.util.concurrent.Callable;

final class DeletePaymentCallable implements Callable<String> {

	final DeletePaymentClickListener listener;

	final View view;

	DeletePaymentCallable(final DeletePaymentClickListener listener, final View view) {
		this.listener = listener;
		this.view = view;
	}

	@Override
	public String call() throws Exception {

		// A view missing from the map makes this throw, which fails the task before anything is
		// removed.
		final String alias = listener.methodsByView.get(view).alias;

		TicketsApplication.getInstance2().getPaymentMethodStorage().removeAliases(new String[]{alias});

		return alias;
	}
}

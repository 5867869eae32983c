/*
 * Ends a payment deletion. In both outcomes it first dismisses the progress dialog, then forwards
 * the removed alias or the error to the listener's removal callback when one is set.
 */
package com.albedor.android.wemlin.tickets.ui.settings.payment;

import android.support.v7.app.AlertDialog;

import com.albedor.android.wemlin.tickets.ui.base.callback.LoggingFutureCallback;

final class DeletePaymentCallback extends LoggingFutureCallback<String> {

	final DeletePaymentClickListener listener;

	final AlertDialog progressDialog;

	DeletePaymentCallback(final DeletePaymentClickListener listener, final AlertDialog progressDialog) {
		this.listener = listener;
		this.progressDialog = progressDialog;
	}

	@Override
	public void handleFailure(final Throwable throwable) {

		progressDialog.dismiss();

		// The listener's callback is read when the task completes, not captured at construction.
		if (null != listener.removeAliasCallback) {
			listener.removeAliasCallback.onFailure(throwable);
		}
	}

	@Override
	public void onSuccess(final String alias) {

		progressDialog.dismiss();

		if (null != listener.removeAliasCallback) {
			listener.removeAliasCallback.onSuccess(alias);
		}
	}
}

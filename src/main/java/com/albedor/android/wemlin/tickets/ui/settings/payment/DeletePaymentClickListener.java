/*
 * Asks the user to confirm deleting a payment method when its delete view is clicked, then removes
 * it in the background behind a progress dialog. Confirming submits a DeletePaymentCallable for
 * the clicked view and attaches a DeletePaymentCallback, which closes the dialog and reports the
 * result. Cancelling only closes the prompt.
 */
package com.albedor.android.wemlin.tickets.ui.settings.payment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.cards.detailed.CardBase;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;
import com.google.common.util.concurrent.FutureCallback;

import java.util.HashMap;
import java.util.Map;

public final class DeletePaymentClickListener implements View.OnClickListener {
	
	/**
	 * Filled outside this class. Each delete view must be registered with its card before it is
	 * clicked, since the background task looks the card up here.
	 */
	Map<View, CardBase> methodsByView;
	
	FutureCallback<String> removeAliasCallback;

	private Context context;

	public DeletePaymentClickListener(final Context context, final FutureCallback<String> removeAliasCallback) {

		methodsByView = new HashMap<>();

		this.removeAliasCallback = removeAliasCallback;
		
		this.context = context;
	}

	@Override
	public void onClick(final View view) {

		MessageUtils.createResourceDialog(
			context, R.string.delete_payment_method_title, R.string.delete_payment_method_message,
			android.R.string.yes, R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialogInterface, final int whichButton) {

					dialogInterface.dismiss();

					final String message = context.getString(R.string.delete_payment_method_progress);
					// The context must be an Activity, or this cast fails once the user confirms.
					final AlertDialog progressDialog = MessageUtils.showProgressDialog((Activity) context, message);

					BackgroundExecutor.getInstance().submit(new DeletePaymentCallable(DeletePaymentClickListener.this, view))
						.addCallback(new DeletePaymentCallback(DeletePaymentClickListener.this, progressDialog));
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialogInterface, final int whichButton) {
					dialogInterface.dismiss();
				}
			}
		).show();
	}
}

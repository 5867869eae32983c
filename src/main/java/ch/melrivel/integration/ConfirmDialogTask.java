/*
 * Builds and shows an alert dialog from the host client's configured context and error texts,
 * offering retry and, optionally, cancel. Retry moves the host to its next state through
 * PositiveClickListener. Cancel, and the back key when cancel is offered, call the host's cancel
 * through NegativeClickListener and BackKeyListener. As a SafeRunnable, any exception while
 * building or showing the dialog is logged, not thrown.
 */
package ch.melrivel.integration;

import android.app.AlertDialog;
import android.content.Context;

import ch.api.client.RuntimeFlags;
import ch.api.client.process.DisplayContext;

final class ConfirmDialogTask extends SafeRunnable {

    final MelrivelPaymentClient host;
    final boolean showCancel;

    /**
     * showCancel decides both whether a negative button is added and whether the back key cancels.
     */
    ConfirmDialogTask(final MelrivelPaymentClient host, final boolean showCancel) {
        this.host = host;
        this.showCancel = showCancel;
    }

    @Override
    public final void runAction() {
        final Context context = MelrivelPaymentClient.getConfig(this.host).context;
        final ErrorTextProvider texts = MelrivelPaymentClient.getConfig(this.host).errorTexts;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(texts.getTitle(context));
        String text;
        if (this.showCancel) {
            text = texts.getMessage(context);
            if (DisplayContext.guard != 0) {
                RuntimeFlags.toggled = !RuntimeFlags.toggled;
                text = texts.getMessage(context);
            }
        }
        else {
            text = texts.getMessage(context);
        }
        builder.setMessage(text);
        // The retry button is added in every case, so the dialog can always be left through it.
        builder.setPositiveButton(texts.getRetryButtonText(context), new PositiveClickListener(this));
        if (this.showCancel) {
            builder.setNegativeButton(texts.getCancelButtonText(context), new NegativeClickListener(this));
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnKeyListener(new BackKeyListener(this, dialog));
        // Back closes the dialog only through BackKeyListener, which cancels the payment.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}

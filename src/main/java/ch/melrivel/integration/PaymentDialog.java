package ch.melrivel.integration;

import android.app.Dialog;
import android.content.Context;

import ch.api.client.process.DisplayContext;

/**
 * Shows the payment page when the display context has no container; cancelling it (Back, a touch
 * outside) cancels the payment.
 */
final class PaymentDialog extends Dialog {
    final MelrivelPaymentClient client;

    /**
     * The display context is not kept.
     */
    PaymentDialog(DisplayContext displayContext, Context context, MelrivelPaymentClient client) {
        super(context);
        this.client = client;
    }

    @Override
    public void cancel() {
        // The dialog is closed first, then the payment is cancelled; dismiss() alone does not
        // cancel the payment.
        super.cancel();
        this.client.cancel();
    }
}

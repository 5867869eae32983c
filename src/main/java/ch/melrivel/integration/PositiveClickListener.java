/*
 * Handles the retry button of the ConfirmDialogTask dialog by moving the host payment client on to
 * its next state; the alert dialog closes itself as its buttons do by default.
 */
package ch.melrivel.integration;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {

    final ConfirmDialogTask owner;

    PositiveClickListener(final ConfirmDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        MelrivelPaymentClient.executeNextState(this.owner.host);
    }
}

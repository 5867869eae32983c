/*
 * Handles the cancel button of the ConfirmDialogTask dialog by cancelling the host payment client;
 * the alert dialog closes itself as its buttons do by default.
 */
package ch.melrivel.integration;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {

    final ConfirmDialogTask owner;

    NegativeClickListener(final ConfirmDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.owner.host.cancel();
    }
}

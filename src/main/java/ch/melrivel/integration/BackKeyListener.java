/*
 * Handles key presses on the retry dialog built by ConfirmDialogTask. When that dialog offers a
 * cancel option, the back key closes the dialog, cancels the host payment client and reports the
 * key as consumed.
 */
package ch.melrivel.integration;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {

    final ConfirmDialogTask owner;
    final Dialog dialog;

    BackKeyListener(final ConfirmDialogTask owner, final Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        boolean handled = false;
        // Key code 4 is the back key; it cancels only when a cancel option is offered.
        if (keyCode == 4 && this.owner.showCancel) {
            SafeUi.dismissDialog(this.dialog);
            this.owner.host.cancel();
            handled = true;
        }
        // False leaves the key to the dialog's normal handling.
        return handled;
    }
}

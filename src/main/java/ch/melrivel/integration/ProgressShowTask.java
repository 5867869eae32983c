/*
 * Runs the posted show for DelayedProgress, creating a new progress dialog with the stored message
 * each time one is needed.
 */
package ch.melrivel.integration;

import android.app.ProgressDialog;

final class ProgressShowTask implements Runnable {

    final DelayedProgress owner;

    ProgressShowTask(final DelayedProgress owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized (this.owner) {
            // Nothing happens when a hide already cleared the request before this ran, or when a
            // dialog is already on screen, so a second dialog never stacks up.
            if (this.owner.showRequested && !this.owner.shown) {
                this.owner.dialog = new ProgressDialog(this.owner.context);
                this.owner.dialog.setIndeterminate(true);
                this.owner.dialog.setMessage(this.owner.message);
                this.owner.dialog.setCancelable(false);
                this.owner.dialog.show();
                this.owner.shown = true;
            }
        }
    }
}

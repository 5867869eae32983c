/*
 * Runs the delayed hide for DelayedProgress. It dismisses the dialog only if one is shown and no
 * new show request arrived during the 300 ms delay.
 */
package ch.melrivel.integration;

final class ProgressHideTask implements Runnable {

    final DelayedProgress owner;

    ProgressHideTask(final DelayedProgress owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized (this.owner) {
            if (this.owner.shown && !this.owner.showRequested) {
                this.owner.dismiss();
                this.owner.shown = false;
            }
        }
    }
}

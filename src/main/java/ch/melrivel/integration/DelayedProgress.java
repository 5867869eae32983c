/*
 * Shows an indeterminate, non-cancelable progress dialog through a Handler, counting show requests
 * and delaying each hide by 300 ms. ProgressShowTask and ProgressHideTask do the work on the
 * handler's thread, synchronizing on this object and reading shown and showRequested. A hide
 * followed quickly by a new show removes the pending hide, so the same dialog stays on screen.
 */
package ch.melrivel.integration;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

final class DelayedProgress {

    final Context context;
    final CharSequence message;
    private int count;
    private Handler handler;
    private Runnable showTask;
    private Runnable hideTask;
    ProgressDialog dialog;
    boolean shown;
    boolean showRequested;

    DelayedProgress(final Context context, final CharSequence message) {
        this.hideTask = new ProgressHideTask(this);
        this.showTask = new ProgressShowTask(this);
        this.message = message;
        this.context = context;
        this.handler = new Handler();
    }

    final synchronized void requestShow() {
        this.handler.removeCallbacks(this.hideTask);
        if (this.count == 0) {
            this.showRequested = true;
            this.handler.post(this.showTask);
        }
        ++this.count;
    }

    final synchronized void requestHide() {
        if (this.count > 0) {
            // One hide resets the count to zero however many shows came before it.
            this.count = 0;
            this.showRequested = false;
            this.handler.postDelayed(this.hideTask, 300L);
        }
    }

    final synchronized void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}

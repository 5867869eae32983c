/*
 * Future callback that forwards success and failure to the subclass handlers only while its
 * activity is still usable, and drops the outcome otherwise.
 */
package com.albedor.android.wemlin.tickets.ui.base.callback;

import android.app.Activity;

public abstract class ActivityFutureCallback<T> extends LoggingFutureCallback<T> {
  
  public Activity activity; 
  
  public ActivityFutureCallback(Activity activity) {
    this.activity = activity;
  }

  @Override public final void onSuccess(T result) {
    if (isActivityAlive()) {
      handleResult(result);
    }
  }

  @Override public final void handleFailure(Throwable t) {
    if (isActivityAlive()) {
      handleError(t);
    }
  }

  /**
   * A null activity counts as gone, so both outcomes are ignored; only isFinishing is consulted.
   */
  private boolean isActivityAlive() {
    return activity != null && !activity.isFinishing();
  }

  public abstract void handleResult(T result);

  public abstract void handleError(Throwable t);

}

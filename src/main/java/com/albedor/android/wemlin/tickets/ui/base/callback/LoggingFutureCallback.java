/*
 * Base future callback that routes Guava's onFailure to the abstract handleFailure and keeps a tag
 * built from its own class name.
 */
package com.albedor.android.wemlin.tickets.ui.base.callback;

import com.google.common.util.concurrent.FutureCallback;

public abstract class LoggingFutureCallback<T>
    implements FutureCallback<T> {

  private String tag = null;

  public LoggingFutureCallback() {
    tag = LoggingFutureCallback.class.getSimpleName();
  }

  public LoggingFutureCallback(String tag) {
    // A caller tag is appended after a pipe, so "Login" gives "LoggingFutureCallback|Login".
    this.tag = LoggingFutureCallback.class.getSimpleName() + "|" + tag;
  }

  @Override public final void onFailure(final Throwable t) {
    handleFailure(t);
  }

  public abstract void handleFailure(Throwable t);
}

/*
 * Activity callback for REST responses. Each success is cast to a BaseResponse and offered to the
 * subclass through handleWarning; if the subclass declines, a SUCCESS_WITH_WARNING response shows
 * its message in a dialog wired to the given click listener.
 */
package com.albedor.android.wemlin.tickets.ui.base.callback;

import android.app.Activity;
import android.content.DialogInterface;

import com.albedor.android.wemlin.tickets.rest.response.BaseResponse;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;

/**
 * Extends the raw ActivityFutureCallback, which is why handleResult receives Object and casts it.
 */
public abstract class ResultDialogCallback<T extends BaseResponse> extends ActivityFutureCallback {

  private DialogInterface.OnClickListener clickListener;

  public ResultDialogCallback(Activity activity, DialogInterface.OnClickListener clickListener) {
    super(activity);
    this.clickListener = clickListener;
  }

  @SuppressWarnings("unchecked")
  @Override public final void handleResult(Object result) {

    BaseResponse t = (BaseResponse) result;
    boolean isWarning = BaseResponse.ResponseStatus.SUCCESS_WITH_WARNING.equals(t.status);
    // Returning true from handleWarning means the subclass dealt with the response and no dialog
    // appears; false shows the dialog only for warnings.
    if (!handleWarning((T) t, isWarning)) {
      if (isWarning) {
        MessageUtils.showMessageWithListener(activity, null, t.message, clickListener);
      }
    }
  }

  public abstract boolean handleWarning(T t, boolean isWarning);
}

/*
 * Shows an error dialog whose texts come from ErrorHandlingUtils.getErrorMessages for the given
 * description and exception.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import com.albedor.android.wemlin.tickets.ui.util.ErrorHandlingUtils;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;

/**
 * Activity that displays error dialogs.
 */
public abstract class ErrorDialogActivity extends DebugCheckActivity {

    public final void showError(
            String errorType,
            String exceptionDescription,
            Throwable ex) {
        String messages[] = ErrorHandlingUtils.getErrorMessages(this, exceptionDescription, ex);
        String displayMessage = messages[0];
        // The first message is the body. A second one, if present, replaces errorType as the
        // title, so a one-element result keeps errorType as the title even when it is null.
        String errorTitle = (messages.length > 1) ? messages[1] : errorType;
        MessageUtils.showMessage(this, errorTitle, displayMessage);
    }

}

package ch.melrivel.integration;

import android.content.Context;

/**
 * The texts of the network error dialog and of the progress indicator.
 */
public interface ErrorTextProvider {
    String getCancelButtonText(Context context);

    String getRetryButtonText(Context context);

    String getMessage(Context context);

    String getTitle(Context context);

    /**
     * The text shown with the progress indicator, not in the error dialog.
     */
    String getIndicatorMessage(Context context);
}

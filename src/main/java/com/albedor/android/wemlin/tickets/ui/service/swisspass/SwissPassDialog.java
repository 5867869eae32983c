package com.albedor.android.wemlin.tickets.ui.service.swisspass;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.swisspass.SwissPass;
import com.albedor.android.wemlin.tickets.swisspass.SwissPassManager;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;

/**
 * This class is responsible for showing an alert dialog to confirm if the
 * Swisspass should be used.
 */
public final class SwissPassDialog {

    /**
     * The listener will get the results form the dialog.
     */
    public interface SwissPassListener {

        /**
         * Will be called if the listener has finished and there is a number.
         *
         * @param number
         *            The number or null, if the SwissPass should not be used.
         */
        public void onResult(String number);

        /**
         * This will be called if the dialog was dismissed.
         */
        public void onDismissed();

    }

    /**
     * Shows an alert dialog to confirm if the Swisspass should be used.
     *
     * @param context
     *            The android context.
     * @param multipleTicketsBought
     *            True, if multiple tickets have been buy.
     * @param listener
     *            The listener for the result.
     */
    public static void showConfirmation(Context context, boolean multipleTicketsBought, final SwissPassListener listener) {
        // With no SwissPass, or with the prompt turned off, the listener gets a result at once and
        // no dialog is shown. The result is null if there is no pass.
        SwissPassManager swissPassService = TicketsApplication.getInstance2().getSwissPassManager();
        SwissPass swissPass = swissPassService.getSwissPass();
        final String finalSwissPassNumber = swissPass == null ? null : swissPass.number;
        if (swissPass == null || !swissPassService.isPromptEnabled()) {
            listener.onResult(finalSwissPassNumber);
            return;
        }

        // The formatted number is only displayed. The listener always receives the raw
        // swissPass.number.
        String formatedNumber = SwissPassManager.formatCkmNumber(swissPass.number);

        // A different message text is used when several tickets were bought. Both texts take the
        // name and the formatted number as one argument.
        String message = context.getString(multipleTicketsBought ? R.string.swiss_pass_confirm_message_if_more_than_one_half_fare_ticket : R.string.swiss_pass_confirm_message, swissPass.name
                + " " + formatedNumber);
        AlertDialog dialog = MessageUtils.createDialog(context, context.getString(R.string.swiss_pass_confirm_title), message, R.string.save_app_selection_popup_yes_button,
                R.string.save_app_selection_popup_no_button, new DialogInterface.OnClickListener() {

                    // "Yes" passes the pass number on to the listener.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onResult(finalSwissPassNumber);
                    }
                }, new DialogInterface.OnClickListener() {

                    // "No" passes null, meaning the pass should not be used.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onResult(null);
                    }
                });
        // Both buttons call dismiss(), so onDismissed also fires after every onResult. It fires as
        // well when the dialog is cancelled, in which case onResult is never called.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismissed();
            }
        });
        dialog.show();
    }
}

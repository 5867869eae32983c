package ch.api.client.process;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import ch.melrivel.integration.ErrorTextProvider;

/**
 * Where the payment page is shown: in the container when one is set, else in a dialog; with the
 * texts of the network error dialog and of the progress indicator.
 */
public final class DisplayContext {
    public static int guard;
    /** Its texts stand in the library's hidden string tables, which are blank in this tree. */
    public static String[] strings = {"", ""};

    public final ErrorTextProvider errorTexts;
    public final Context context;
    /**
     * Both start unset. AccountTask uses the dialog when it is set, and otherwise the container,
     * which must then be set.
     */
    public ViewGroup container;
    public Dialog dialog;

    public DisplayContext(ErrorTextProvider errorTexts, Context context) {
        this.errorTexts = errorTexts;
        this.context = context;
    }

    /**
     * Throws ClassCastException when the context is not an Activity.
     */
    public Activity getActivity() {
        return (Activity) this.context;
    }
}

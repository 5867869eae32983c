package com.albedor.android.girders.core.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * Gives the view the focus and shows the soft keyboard for it.
     */
    public static void showKeyboard(final View view) {
        // Focus comes first, because the keyboard is shown only for a focused view.
        view.requestFocus();
        // SHOW_IMPLICIT is only a request; the system may decline it.
        getInputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the soft keyboard from the window of the view.
     */
    public static void hideKeyboard(final View view) {
        // A view not attached to a window has no token, and nothing is hidden.
        getInputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager getInputMethodManager(final View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}

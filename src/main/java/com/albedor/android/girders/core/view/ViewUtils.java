package com.albedor.android.girders.core.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

/**
 * View helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Enables or disables every child of the group.
     *
     * @param group   The group whose children change.
     * @param enabled {@code true} to enable the children, {@code false} to disable them.
     */
    public static void setChildrenEnabled(final ViewGroup group, final boolean enabled) {
        // Only direct children change; the group itself and deeper descendants keep their state.
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Makes the input show its suggestions as soon as it gets the focus or is tapped.
     *
     * @param input The input whose drop-down is shown.
     */
    public static void setupInput(final AutoCompleteTextView input) {
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                // Only gaining focus shows the drop-down; losing focus leaves it as it is.
                if (hasFocus) {
                    input.showDropDown();
                }
            }
        });
        // Covers taps on an input that already has focus, where no focus change fires.
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                input.showDropDown();
            }
        });
    }
}

package com.albedor.android.wemlin.tickets.ui.onboarding;

/**
 * What one onboarding page shows. An id of -1 stands for "none".
 */
public final class OnboardingPageData {

    public final int backgroundColor;
    public final int drawableId;
    public final int labelId;
    public final int titleId;
    /**
     * A further line of text below the label.
     */
    public final int noteId;

    public OnboardingPageData(final int backgroundColor, final int drawableId, final int labelId,
            final int titleId, final int noteId) {
        this.backgroundColor = backgroundColor;
        this.drawableId = drawableId;
        this.labelId = labelId;
        this.titleId = titleId;
        this.noteId = noteId;
    }
}

package com.albedor.android.wemlin.tickets.ui.onboarding;

import java.io.Serializable;

/**
 * One onboarding page: its background colour, image, title and text, and an optional extra text
 * (-1 for none). Resource ids of the app.
 */
public class OnboardingPageData implements Serializable {

    public final int backgroundColor;
    public final int drawableRes;
    public final int textRes;
    public final int titleRes;
    public final int extraRes;

    public OnboardingPageData(int backgroundColor, int drawableRes, int textRes, int titleRes, int extraRes) {
        this.backgroundColor = backgroundColor;
        this.drawableRes = drawableRes;
        this.textRes = textRes;
        this.titleRes = titleRes;
        this.extraRes = extraRes;
    }
}

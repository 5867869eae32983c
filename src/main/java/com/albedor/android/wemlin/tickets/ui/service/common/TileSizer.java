/*
 * Derives pixel sizes for tiles, text, logos and rows from the display metrics. getContentWidth
 * caps the screen width at densityUnit and caches the result per instance, and most other sizes
 * are fractions of that width. setTextSizeForWidth maps a TextSizeStep constant to a text size in
 * pixels. For steps 10 to 13 it uses scaleToFontHeight to turn a target height into a monospace
 * text size.
 */
package com.albedor.android.wemlin.tickets.ui.service.common;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.TicketsApplication;

public class TileSizer {

    /**
     * This is computed once, when the class loads, as densityDpi times 3; for example, 160 dpi
     * gives 480. It needs the application instance to exist by then.
     */
    private static final int densityUnit = (int)(TicketsApplication.getInstance().getResources().getDisplayMetrics().densityDpi * 3.0f);
    /**
     * A value of -1 means the width has not been computed yet. Once set, it is never refreshed for
     * this instance.
     */
    private int cachedWidth = -1;

    public final int getContentWidth() {
        if (cachedWidth < 0) {
            int widthPixels = TicketsApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
            // For example, a 1440 px wide screen at 320 dpi is capped at 960, while a 1080 px
            // screen at 420 dpi (cap 1260) keeps 1080.
            cachedWidth = widthPixels > densityUnit ? densityUnit : widthPixels;
        }
        return cachedWidth;
    }

    /**
     * Tracing recommendedWidth 900: scaledWidth is 600 and innerWidth is 450. That gives SIZE_1 =
     * 30, SIZE_2 to SIZE_4 = 37, SIZE_5/6/8 = 35, SIZE_7 = 45 and SIZE_9 = 128. Any other step
     * leaves the size at 0. The size is always applied in pixels.
     */
    public static void setTextSizeForWidth(TextView textView, int sizeFor, int recommendedWidth) {
        int textSize = 0;
        int scaledWidth = (int)(recommendedWidth / 1.5f);
        int innerWidth = scaledWidth - scaledWidth / 4;
        switch (sizeFor) {
            case TextSizeStep.SIZE_1:
                textSize = innerWidth / 15;
                break;
            case TextSizeStep.SIZE_2:
                textSize = innerWidth / 12;
                break;
            case TextSizeStep.SIZE_8:
            case TextSizeStep.SIZE_6:
            case TextSizeStep.SIZE_5:
                textSize = scaledWidth / 17;
                break;
            case TextSizeStep.SIZE_3:
            case TextSizeStep.SIZE_4:
                textSize = innerWidth / 12;
                break;
            case TextSizeStep.SIZE_7:
                textSize = recommendedWidth / 20;
                break;
            case TextSizeStep.SIZE_9:
                textSize = recommendedWidth / 7;
                break;
            case TextSizeStep.SIZE_10:
            case TextSizeStep.SIZE_11:
            case TextSizeStep.SIZE_12:
            case TextSizeStep.SIZE_13:
                textSize = scaleToFontHeight(recommendedWidth / 18);
                break;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public final void setTextSizeFor(TextView textView, int sizeFor) {
        setTextSizeForWidth(textView, sizeFor, getContentWidth());
    }

    public final void setLogoSize(View logo, boolean multiRideCard) {
        int contentWidth = getContentWidth();
        // Both fields are written in place, so the view must already have layout params. With a
        // content width of 900, the width is 450 for a multi-ride card or 300 otherwise, and the
        // height is 900 / 1.5 / 6 = 100.
        logo.getLayoutParams().width = (multiRideCard ? contentWidth / 2 : contentWidth / 3);
        logo.getLayoutParams().height = (int)(contentWidth / 1.5f / 6);
    }

    public final int getNarrowWidth() {
        return (int)(getContentWidth() * 0.8);
    }

    public static final class TextSizeStep {
        public static final int SIZE_1 = 1;
        public static final int SIZE_2 = 2;
        public static final int SIZE_3 = 3;
        public static final int SIZE_4 = 4;
        public static final int SIZE_5 = 5;
        public static final int SIZE_6 = 6;
        public static final int SIZE_7 = 7;
        public static final int SIZE_8 = 8;
        public static final int SIZE_9 = 9;
        public static final int SIZE_10 = 10;
        public static final int SIZE_11 = 11;
        public static final int SIZE_12 = 12;
        public static final int SIZE_13 = 13;

        protected TextSizeStep() {
        }

        /**
         * copyValues returns a clone, so callers cannot change this shared array.
         */
        private static final int[] SIZE_VALUES = {SIZE_1, SIZE_2, SIZE_3, SIZE_4, SIZE_5, SIZE_6, SIZE_7, SIZE_8, SIZE_9, SIZE_10, SIZE_11, SIZE_12, SIZE_13};

        public static int[] copyValues() {
            return SIZE_VALUES.clone();
        }
    }

    // Converts a desired pixel height into a monospace text size.
    private static int scaleToFontHeight(int expectedHeight) {
        Typeface typeface = Typeface.MONOSPACE;
        TextPaint paint = new TextPaint();
        paint.setTypeface(typeface);
        float textSize = 10.0f;
        paint.setTextSize(textSize);
        final Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // The top-to-bottom span is measured at size 10 and scaled linearly. For example, a 12 px
        // span and a target height of 50 give 10 / 12 * 50 = 41.
        int abs = Math.abs(fontMetricsInt.top) + Math.abs(fontMetricsInt.bottom);
        float fontHeight = abs;
        return (int)(textSize / fontHeight * expectedHeight);
    }

    public final int getTileHeight() {
        return heightForWidth(getContentWidth());
    }


    public int heightForWidth(int recommendedWidth) {
        // The result is truncated after each factor, so 900 gives 675 and then 1215, roughly 1.35
        // times the width.
        int result = (int)(recommendedWidth * 0.75);
        return (int)(result * 1.8f);
    }

    public static int getColumnCount() {
        return 4;
    }

    public final int getThreeQuarterWidth() {
        return (int) (getContentWidth() * 0.75);
    }

    public final int getCenterOffset() {
        int width = getContentWidth();
        // With a content width of 900 on a 1080 px screen, the offset is (1080 - 720) / 2 + 60 =
        // 240.
        int screenOffset = (TicketsApplication.getInstance().getResources().getDisplayMetrics().widthPixels - (int)(width*0.8)) / 2;
        return screenOffset + width / 15;
    }

    public final int getSectionWidth() {
        // For example, 900 gives a narrow width of 720, which becomes 480.
        return (int)(getNarrowWidth() / 1.5);
    }

    public final void setRideLayout(View rideView) {
        // Any existing layout params are replaced with LinearLayout params; the row height is
        // contentWidth / 14, so 900 gives 64.
        rideView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContentWidth() / 14));
    }
}

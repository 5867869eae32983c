package com.albedor.android.wemlin.tickets.ui.tickets.anim.bubbles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The background of the tickets screen: a vertical gradient from the top colour to the bottom
 * colour, with the bubble images of the background of the day rising over it while animated.
 */
public class BubblesBackgroundView extends View {

    /**
     * Rise of a bubble per frame, as a share of the view height.
     */
    private static final float RISE_PER_FRAME = 0.002F;

    private final Paint gradientPaint = new Paint();
    private final Paint bubblePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<Bubble> bubbles = new ArrayList<Bubble>();
    private final Random random = new Random();
    /**
     * Both colours stay 0 until set, and the setters do not redraw; new colours show on the next
     * draw.
     */
    private int bgColorTop;
    private int bgColorBottom;
    private boolean animating = false;

    private static final class Bubble {
        final Bitmap bitmap;
        /**
         * x and y are shares of the view width and height; y is the bubble's top edge.
         */
        float x;
        float y;

        Bubble(Bitmap bitmap, float x, float y) {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
        }
    }

    public BubblesBackgroundView(Context context) {
        super(context);
    }

    public BubblesBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBgColorTop(int color) {
        bgColorTop = color;
    }

    public void setBgColorBottom(int color) {
        bgColorBottom = color;
    }

    /**
     * Replaces the bubbles by one per image, spread at random over the view, and starts them
     * rising. No images leaves the gradient alone.
     */
    public void startBubbles(List<Bitmap> bitmaps) {
        bubbles.clear();
        for (Bitmap bitmap : bitmaps) {
            // Start positions lie in [0, 1) on both axes.
            bubbles.add(new Bubble(bitmap, random.nextFloat(), random.nextFloat()));
        }
        // An empty list stops the animation, so no frame is scheduled for nothing.
        animating = !bubbles.isEmpty();
        invalidate();
    }

    public void stopAnimation() {
        // No redraw follows; the bubbles stay where the last frame drew them until something
        // invalidates the view.
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The shader is built on every draw, so a new size or new colours are always picked up.
        gradientPaint.setShader(new LinearGradient(0, 0, 0, height, bgColorTop, bgColorBottom,
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, gradientPaint);

        for (Bubble bubble : bubbles) {
            // x centres the bitmap horizontally; y places its top edge.
            canvas.drawBitmap(bubble.bitmap, bubble.x * width - bubble.bitmap.getWidth() / 2.0F,
                    bubble.y * height, bubblePaint);
            if (animating) {
                bubble.y -= RISE_PER_FRAME;
                // a bubble that left at the top comes in again at the bottom
                if (bubble.y * height < -bubble.bitmap.getHeight()) {
                    // y = 1 puts the top edge at the bottom of the view, so the bubble rises in
                    // from below.
                    bubble.y = 1.0F;
                    bubble.x = random.nextFloat();
                }
            }
        }
        if (animating) {
            // Each frame asks for the next only while animating; after stopAnimation the current
            // frame is the last.
            postInvalidateOnAnimation();
        }
    }
}

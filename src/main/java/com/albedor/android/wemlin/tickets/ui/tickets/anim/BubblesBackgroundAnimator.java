package com.albedor.android.wemlin.tickets.ui.tickets.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;

import com.albedor.android.wemlin.tickets.rest.response.BackgroundDetailsResponse;
import com.albedor.android.wemlin.tickets.rest.response.BackgroundResource;
import com.albedor.android.wemlin.tickets.ui.tickets.anim.bubbles.BubblesBackgroundView;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the background of the day on the tickets background: each resource of the response is one
 * bubble, either a colour ("#rrggbb", drawn as a round bubble) or an image (Base64). Without a
 * response only the gradient is shown.
 */
public final class BubblesBackgroundAnimator {

    private BubblesBackgroundAnimator() {
    }

    /**
     * Diameter of a colour bubble, in pixels.
     */
    private static final int BUBBLE_SIZE = 48;

    /**
     * Throws a RuntimeException when a resource is neither a colour nor a Base64 image.
     */
    public static void loadBackground(Context context, BubblesBackgroundView view,
            BackgroundDetailsResponse response) {
        // With no response, or no resources, the list stays empty and the view shows only the
        // gradient.
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        if (response != null && response.resources != null) {
            for (BackgroundResource resource : response.resources) {
                Bitmap bitmap;
                // resource.data must not be null. Color.parseColor throws IllegalArgumentException
                // on a colour it cannot read.
                if (resource.data.startsWith("#")) {
                    bitmap = Bitmap.createBitmap(BUBBLE_SIZE, BUBBLE_SIZE, Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.parseColor(resource.data));
                    new Canvas(bitmap).drawCircle(BUBBLE_SIZE / 2.0F, BUBBLE_SIZE / 2.0F, BUBBLE_SIZE / 2.0F, paint);
                } else {
                    // Base64.decode throws IllegalArgumentException on text that is not Base64.
                    byte[] bytes = Base64.decode(resource.data, Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // decodeByteArray returns null for bytes that are not an image.
                    if (bitmap == null) {
                        throw new IllegalArgumentException("Background resource is not an image");
                    }
                }
                bitmaps.add(bitmap);
            }
        }
        // Every resource is decoded before any is shown, so one bad resource leaves the bubbles
        // that ran before unchanged.
        view.startBubbles(bitmaps);
    }
}

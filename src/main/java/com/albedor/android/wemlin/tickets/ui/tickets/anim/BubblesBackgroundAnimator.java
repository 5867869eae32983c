package com.albedor.android.wemlin.tickets.ui.tickets.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.albedor.android.wemlin.tickets.rest.response.BackgroundDetailsResponse;
import com.albedor.android.wemlin.tickets.rest.response.BackgroundResource;
import com.albedor.android.wemlin.tickets.ui.tickets.anim.bubbles.BubblesBackgroundView;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the background of the day on the tickets background: each resource of the response holds
 * one bubble image (Base64). Without a response only the gradient is shown.
 */
public final class BubblesBackgroundAnimator {

    private BubblesBackgroundAnimator() {
    }

    /**
     * Throws a RuntimeException when a resource is not a Base64 image.
     */
    public static void loadBackground(Context context, BubblesBackgroundView view,
            BackgroundDetailsResponse response) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        if (response != null && response.resources != null) {
            for (BackgroundResource resource : response.resources) {
                byte[] bytes = Base64.decode(resource.data, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    throw new IllegalArgumentException("Background resource is not an image");
                }
                bitmaps.add(bitmap);
            }
        }
        view.startBubbles(bitmaps);
    }
}

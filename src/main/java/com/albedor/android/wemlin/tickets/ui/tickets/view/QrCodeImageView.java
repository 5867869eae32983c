/*
 * Shows a spinner until a QR bitmap is ready, then swaps in the image. The bitmap is rendered from
 * the bit matrix on a background executor. Rendering starts from the first onDraw call and happens
 * once per instance. The result is applied to the image view through post. setBitMatrix must be
 * called before the view is measured or drawn, because onMeasure sizes the image view from the
 * matrix and the background task renders it.
 */
package com.albedor.android.wemlin.tickets.ui.tickets.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.common.util.concurrent.FutureCallback;
import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketViewService;
import com.google.zxing.common.BitMatrix;

import java.util.concurrent.Callable;

public class QrCodeImageView extends FrameLayout {

    Drawable drawable;
    ProgressBar progressBar;
    ImageView imageView;
    private BitMatrix bitMatrix;
    /**
     * Guards onDraw so the background render is submitted only on the first draw, not on every
     * redraw.
     */
    private boolean loaded = false;

    public QrCodeImageView(Context context) {
        super(context);
        // A FrameLayout skips onDraw by default; clearing the flag lets onDraw run, and onDraw is
        // what starts the render.
        setWillNotDraw(false);
        setupViews();
    }

    public QrCodeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setupViews();
    }

    public QrCodeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setupViews();
    }

    private void setupViews() {
        // Inflated without a parent and attached with addView below; the progress bar starts
        // visible, and the image view starts invisible but still takes up layout space.
        final View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.layout_qr_code_view, null);
        progressBar = (ProgressBar) loadingView.findViewById(R.id.qrLoadingProgress);
        imageView = (ImageView) loadingView.findViewById(R.id.qrCodeImageView);
        progressBar.setVisibility(View.VISIBLE);
        imageView.setVisibility(INVISIBLE);
        removeAllViews();
        addView(loadingView);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loaded) {
            loaded = true;

            BackgroundExecutor.getInstance().submit(new Callable<Drawable>() {
                @Override
                public Drawable call() throws Exception {
                    // Runs off the UI thread and reads bitMatrix through getBitmap, so the matrix
                    // must already be set.
                    return new BitmapDrawable(getContext().getResources(), getBitmap());
                }
            }).addCallback(new FutureCallback<Drawable>() {
                // On failure the progress bar stays visible and rendering is not retried, since
                // loaded is already true.
                @Override
                public void onFailure(final Throwable throwable) {
                    // failures are ignored
                }

                @Override
                public void onSuccess(final Drawable res) {
                    // post queues the swap on the view's UI thread, where the progress bar is
                    // removed with GONE and the image is shown.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            drawable = res;
                            progressBar.setVisibility(View.GONE);
                            imageView.setVisibility(VISIBLE);
                            imageView.setImageDrawable(drawable);
                        }
                    });
                }
            });
        }
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The image view is sized to the matrix dimensions, so a 200 by 200 matrix gives a 200 by
        // 200 pixel image box.
        int w = bitMatrix.getWidth();
        int h = bitMatrix.getHeight();
        LayoutParams layoutParams = new LayoutParams(w, h);
        imageView.setLayoutParams(layoutParams);
        super.onMeasure(w, h);
    }

    /**
     * Sets the bit matrix for rendering.
     *
     * @param bitMatrix bit matrix for rendering
     */
    public void setBitMatrix(BitMatrix bitMatrix) {
        this.bitMatrix = bitMatrix;
    }

    /**
     * Delegates to the shared static renderer and is called from the background task.
     */
    Bitmap getBitmap() {
        return TicketViewService.renderBitmap(bitMatrix);
    }
}

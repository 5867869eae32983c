/*
 * Draws a single arc in a fixed 50dp square view with a brand-colored stroke 3dp wide. The
 * constructors build the paints and the stroke padding first. onMeasure then sizes the view and
 * derives the arc bounds from that padding, and onDraw paints the arc from the stored angles.
 * Values passed to setStartAngle and setEndAngle take effect on the next draw.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.albedor.android.wemlin.tickets.R;

public class CircularSpinnerView extends View {

    private Paint progressPaint;
    private Paint backgroundPaint;
    private RectF arcBounds;
    int size;
    int radius;
    int strokeWidth;
    int padding;

    private float startAngle = -90f;
    private float endAngle = 0f;

    public CircularSpinnerView(Context context) {
        super(context);
        initPaints();
    }

    public CircularSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircularSpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs from the parent are ignored, so the view is always 50dp square, for
        // example 100 by 100 pixels at a density of 2.0.
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50f,
                getResources().getDisplayMetrics());

        setMeasuredDimension(size, size);

        radius = size / 2;

        // The stroke is centered on the bounds, so insetting by half its width keeps it inside the
        // view. At density 2.0 the stroke is 6 px and the padding 3 px, so the bounds run from 3
        // to 97.
        arcBounds = new RectF(padding, padding, size - padding, size - padding);
    }

    private void initPaints() {

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(0xff000000);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
        backgroundPaint.setStrokeWidth(2f);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(getResources().getColor(R.color.brand));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);

        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3f,
                getResources().getDisplayMetrics());
        // This is integer division, so an odd stroke width such as 5 px gives a padding of 2.
        padding = strokeWidth / 2;

        progressPaint.setStrokeWidth(strokeWidth);
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(final float startAngle) {
        this.startAngle = startAngle;
    }

    public float getEndAngle() {
        return endAngle;
    }

    public void setEndAngle(final float endAngle) {
        this.endAngle = endAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds exist only after the first measure, so a view that has not been measured draws
        // nothing.
        if (arcBounds != null) {
            // drawArc takes the start in degrees clockwise from 3 o'clock and uses endAngle as the
            // sweep; false draws only the curved stroke, with no wedge to the center. With the
            // defaults the arc begins at 12 o'clock with a sweep of 0, so nothing shows until
            // setEndAngle is called.
            canvas.drawArc(arcBounds, startAngle, endAngle, false, progressPaint);
        }
    }
}

package com.albedor.android.wemlin.tickets.ui.tickets.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates a view around the vertical axis through (centerX, centerY) from one angle to another,
 * shrinking it while it turns away or growing it while it turns in, so that two of them make a
 * 3D card flip.
 */
public class FlipAnimation extends Animation {

    public enum ScaleMode {
        SCALE_UP,
        SCALE_DOWN
    }

    /**
     * The size of a side when it stands edge-on.
     */
    private static final float EDGE_SCALE = 0.75F;

    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final ScaleMode scaleMode;
    private Camera camera;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
            ScaleMode scaleMode) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleMode = scaleMode;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The camera exists only after initialize; applyTransformation relies on it.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in time: from 0 to 90 degrees, the angle at 0.5 is 45.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        float scale;
        if (scaleMode == ScaleMode.SCALE_DOWN) {
            // At 0.5, SCALE_DOWN gives 1 - 0.25 * 0.5 = 0.875 and SCALE_UP gives 0.75 + 0.125 =
            // 0.875.
            scale = 1.0F - (1.0F - EDGE_SCALE) * interpolatedTime;
        } else {
            scale = EDGE_SCALE + (1.0F - EDGE_SCALE) * interpolatedTime;
        }

        Matrix matrix = t.getMatrix();
        // save and restore keep each frame's rotation from adding up on the shared camera.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Shifting by the centre before and back after makes rotation and scale turn around
        // (centerX, centerY), not the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postScale(scale, scale);
        matrix.postTranslate(centerX, centerY);
    }
}

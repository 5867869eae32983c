/*
 * Drives a spinner view's start and end angles over each animation cycle, calling requestLayout
 * after every step. In the first half, the start stays at -90 and the end grows from 0 to 360. In
 * the second half, the end shrinks from 360 to 0 while the start moves from -90 to 270. The
 * growing flag notices when the time crosses 0.5 in either direction and resets the angles once
 * for the new half.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The rotation animation for {@link CircularSpinnerView}.
 * 
 */
public final class SpinnerRotationAnimation extends Animation {

   private final float fullCircleDegrees = 360;

   private CircularSpinnerView spinner;

   private boolean growing = true;

   /**
    * Public constructor.
    * @param spinnerView the spinner.
    */
   public SpinnerRotationAnimation(final CircularSpinnerView spinnerView) {
      spinner = spinnerView;
   }

   @Override
   protected void applyTransformation(final float interpolatedTime,
         final Transformation transformation) {
      final boolean displaySecondHalf = interpolatedTime > 0.5f;
      if (displaySecondHalf && growing) {
         growing = false;
         spinner.setStartAngle(-90);
         spinner.setEndAngle(fullCircleDegrees);
      }
      if (!displaySecondHalf && !growing) {
         growing = true;
         spinner.setStartAngle(-90);
         spinner.setEndAngle(0);
      }

      float processed;
      if (displaySecondHalf) {
         processed = (interpolatedTime - 0.5f) * 2f;
      } else {
         processed = interpolatedTime * 2f;
      }

      float newAngle;
      if (growing) {
         newAngle = fullCircleDegrees * processed;
         spinner.setEndAngle(newAngle);
      } else {
         // Example: interpolatedTime 0.75 gives processed 0.5 and remainder 180, so the start
         // becomes 90 and the end 180.
         float remainder = fullCircleDegrees * (1 - processed);
         spinner.setStartAngle(270 - remainder);
         spinner.setEndAngle(remainder);
      }
      spinner.requestLayout();

   }
}

package com.albedor.android.wemlin.tickets.ui.tickets.anim;

/**
 * The turn of a card flip: forward turns the shown side away to the right, backward to the left.
 */
public final class FlipAnimationSpec {

    private FlipAnimationSpec() {
    }

    public enum Direction {
        FORWARD,
        BACKWARD;

        /**
         * The angle a side starts from when it turns away: facing the viewer.
         */
        public static float startDegrees() {
            // Both methods are static and return 0, so the direction does not change where a side
            // faces the viewer.
            return 0.0F;
        }

        /**
         * The angle a side ends at when it turns in: facing the viewer.
         */
        public static float endDegrees() {
            return 0.0F;
        }
    }
}

/*
 * Shows a front view and an optional rear view as the children of a ViewFlipper, and switches
 * between them when either one is clicked. Both children share one click listener. With flipping
 * enabled, it moves to the next child either at once or through a two-part rotation: the current
 * side turns out for 250 ms, then the next side turns in over the following 250 ms. The animating
 * flag drops further clicks until the incoming half ends. showNext toggles the flipped flag and
 * sends an analytics event on each turn into the flipped state. The front must be set before the
 * rear, since the rear copies the front's layout parameters.
 */
package com.albedor.android.wemlin.tickets.ui.tickets.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.HitBuilders;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.service.common.TileSizer;
import com.albedor.android.wemlin.tickets.ui.tickets.anim.FlipAnimation;
import com.albedor.android.wemlin.tickets.ui.tickets.anim.FlipAnimationSpec;

/**
 * View that is able to flip itself. Used for the front/rear animation and display logic with tickets.
 */
public class CardFlipView extends ViewFlipper {

    /**
     * Sides that can be flipped to.
     */
    public enum Side {
        FRONT, REAR
    }

    ;

    private View frontView;
    private View rearView;
    /**
     * When false, clicks go to additionalClickListener instead, and showNext does nothing,
     * including when it is called directly.
     */
    private boolean canFlip = true;
    /**
     * Set when an animated flip starts and cleared only by animationListener at the end of the
     * incoming half, so clicks in between are dropped rather than queued.
     */
    boolean animating = false;
    /**
     * Toggled on every child change made through showNext; with both a front and a rear it starts
     * false with the front shown and is true while the rear is displayed.
     */
    public boolean flipped = false;
    boolean animationEnabled = true;
    private OnClickListener additionalClickListener;

    /**
     * Installed on both the front and the rear view, so a click on whichever side is visible
     * drives the flip.
     */
    private final OnClickListener flipClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (canFlip) {
                if (!animating) {
                    if (animationEnabled) {
                        animating = true;
                        FlipAnimationSpec.Direction direction = FlipAnimationSpec.Direction.FORWARD;
                        Animation.AnimationListener listener = animationListener;
                        View currentView = getCurrentView();
                        int displayedChild = getDisplayedChild();
                        // The index wraps past the last child, and a wrap reverses the rotation:
                        // with two children and the rear (index 1) shown, next is 0, which is
                        // below 1, so the flip runs BACKWARD; from the front it stays FORWARD.
                        int nextChild = (displayedChild + 1) % getChildCount();
                        // wrapping around to the first child turns the other way
                        if (nextChild < displayedChild) {
                            switch (direction) {
                                case FORWARD:
                                    direction = FlipAnimationSpec.Direction.BACKWARD;
                                    break;
                                case BACKWARD:
                                    direction = FlipAnimationSpec.Direction.FORWARD;
                                    break;
                            }
                        }
                        Animation[] animations = new Animation[2];
                        // Both halves pivot on the center of the outgoing view, which fits the
                        // incoming view too because the rear uses the front's layout parameters.
                        float centerX = currentView.getWidth() / 2.0F;
                        float centerY = currentView.getHeight() / 2.0F;

                        // the current side turns away and shrinks
                        float outStart = FlipAnimationSpec.Direction.startDegrees();
                        // FORWARD turns the outgoing side to 90 degrees and BACKWARD to -90; the
                        // default branch only gives the variable a value on every path.
                        float outEnd;
                        switch (direction) {
                            case FORWARD:
                                outEnd = 90.0F;
                                break;
                            case BACKWARD:
                                outEnd = -90.0F;
                                break;
                            default:
                                outEnd = 0.0F;
                                break;
                        }
                        Animation outFlip = new FlipAnimation(outStart, outEnd, centerX, centerY,
                                FlipAnimation.ScaleMode.SCALE_DOWN);
                        // These 250 ms must match the start offset of the incoming half so the
                        // second half begins as the first ends; setFillAfter keeps the outgoing
                        // view at its end angle instead of snapping back.
                        outFlip.setDuration(250L);
                        outFlip.setFillAfter(true);
                        outFlip.setInterpolator(new AccelerateInterpolator(1.0F));
                        AnimationSet outSet = new AnimationSet(true);
                        outSet.addAnimation(outFlip);
                        animations[0] = outSet;

                        // the next side turns in and grows once the first half is done
                        float inStart;
                        // The incoming side starts at the opposite sign of the outgoing end, so a
                        // FORWARD flip goes out to 90 and comes back in from -90, continuing the
                        // same sense of rotation.
                        switch (direction) {
                            case FORWARD:
                                inStart = -90.0F;
                                break;
                            case BACKWARD:
                                inStart = 90.0F;
                                break;
                            default:
                                inStart = 0.0F;
                                break;
                        }
                        float inEnd = FlipAnimationSpec.Direction.endDegrees();
                        Animation inFlip = new FlipAnimation(inStart, inEnd, centerX, centerY,
                                FlipAnimation.ScaleMode.SCALE_UP);
                        inFlip.setDuration(250L);
                        inFlip.setFillAfter(true);
                        inFlip.setInterpolator(new AccelerateInterpolator(1.0F));
                        // Delays the incoming half by the outgoing duration, so the whole flip
                        // takes 500 ms.
                        inFlip.setStartOffset(250L);
                        AnimationSet inSet = new AnimationSet(true);
                        inSet.addAnimation(inFlip);
                        animations[1] = inSet;
                        // The listener is attached to the incoming half only, so animating is
                        // cleared after the full 500 ms rather than midway.
                        if (listener != null) {
                            animations[1].setAnimationListener(listener);
                        }
                        // The animations must be installed before showNext, because ViewFlipper
                        // applies its in and out animations at the moment it switches child.
                        setOutAnimation(animations[0]);
                        setInAnimation(animations[1]);
                        showNext();
                    } else {
                        // Without animation the child switches immediately and animating is never
                        // set.
                        showNext();
                    }
                }
            } else {
                // With flipping disabled the click is forwarded; if no additional listener was
                // set, the click has no effect.
                if (additionalClickListener != null) {
                    additionalClickListener.onClick(v);
                }
            }
        }
    };
    final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Reopens the view to clicks once the incoming side has finished turning in.
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Creates a card flip view.
     *
     * @param context   the context
     * @param frontView the view used as front
     * @param rearView  the view used as back
     */
    public CardFlipView(Context context, View frontView, View rearView) {
        super(context);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Order matters: setRearView reads the front's layout parameters and throws
        // IllegalStateException when no front is set.
        setFrontView(frontView);
        setRearView(rearView);
    }

    @Override
    public void showNext() {
        // Guarding here as well makes programmatic calls respect setCanFlip, not just clicks.
        if (canFlip) {
            super.showNext();
            flipped = !flipped;
            // Only turns into the flipped state are tracked, so flipping a two-sided card out and
            // back sends one event.
            if (flipped) {
                TicketsApplication app = TicketsApplication.getInstance2();
                app.getAnalyticsTracker().tracker.send(new HitBuilders.EventBuilder().setCategory("My Tickets").setAction("ticket-flip").build());
            }
        }
    }

    /**
     * Sets the front view. Used for a ticket front layout.
     *
     * @param frontView front view to set.
     */
    public void setFrontView(View frontView) {
        // The field must be assigned before updateFrontLayout, which reads it, so a null front
        // view fails inside updateFrontLayout.
        this.frontView = frontView;
        updateFrontLayout();
        this.frontView.setOnClickListener(flipClickListener);
        // The front is added first, so it becomes child 0 and is the side displayed initially.
        addView(frontView);
    }

    /**
     * updates the front views layout. Override to specify the front view layout on subclasses.
     */
    protected void updateFrontLayout() {
        // The default front box is the narrow width by the section width, with equal margins of
        // one twentieth of the content width; a content width of 400 gives 20 pixels on every
        // side.
        TileSizer ticketSizeService = TicketsApplication.getInstance2().getTileSizer();
        int width = ticketSizeService.getNarrowWidth();
        int height = ticketSizeService.getSectionWidth();
        int padding = ticketSizeService.getContentWidth() / 20;

        LayoutParams layoutParams = new LayoutParams(width, height);

        layoutParams.setMargins(padding, padding, padding, padding);
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        frontView.setLayoutParams(layoutParams);

    }

    /**
     * Sets the rear view.
     *
     * @param rearView rear view to set, may be null
     */
    public void setRearView(View rearView) {
        this.rearView = rearView;
        // A null rear is accepted and adds no child, leaving only the front; showNext then keeps
        // showing the front but still toggles flipped.
        if (frontView != null) {
            if (this.rearView != null) {
                // The rear takes the front's layout-parameter object, so both sides get the same
                // size and margins, which the shared flip pivot relies on.
                this.rearView.setLayoutParams(frontView.getLayoutParams());
                this.rearView.setOnClickListener(flipClickListener);
                addView(rearView);
            }
        } else {
            throw new IllegalStateException("Add a front view first.");
        }
    }

    /**
     * Returns the current front view.
     *
     * @return current front view
     */
    public View getFrontView() {
        return frontView;
    }

    /**
     * Returns the current rear view.
     *
     * @return current rear view
     */
    public View getRearView() {
        return rearView;
    }

    /**
     * Enables/Disables  animation on flip.
     *
     * @param isEnabled animation on/off
     */
    public void setAnimationEnabled(boolean isEnabled) {
        this.animationEnabled = isEnabled;
    }

    /**
     * Enables or disables flipping.
     *
     * @param canFlip flip enabled/disabled
     */
    public void setCanFlip(boolean canFlip) {
        // Takes effect on the next click or showNext call; a flip that is already animating runs
        // to its end.
        this.canFlip = canFlip;
    }

    /**
     * Sets an additional onclick listener that is called on click while flipping is disabled.
     *
     * @param additionalOnClickListener onclick listener
     */
    public void setAdditionalOnClickListener(OnClickListener additionalOnClickListener) {
        this.additionalClickListener = additionalOnClickListener;
    }


}

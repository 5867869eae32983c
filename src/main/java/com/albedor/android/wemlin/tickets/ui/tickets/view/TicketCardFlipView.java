package com.albedor.android.wemlin.tickets.ui.tickets.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.albedor.android.wemlin.tickets.TicketsApplication;

/**
 * Customized Card Flip View for handling tickets specific sizing.
 */
public final class TicketCardFlipView extends CardFlipView {

    /**
     * Creates a ticket specific {@link CardFlipView}.
     *
     * @param context   the context.
     * @param frontView front side.
     * @param rearView  rear side.
     */
    public TicketCardFlipView(Context context, View frontView, View rearView) {
        super(context, frontView, rearView);
    }

    /**
     * Called from the super constructor through setFrontView, before this subclass's fields are
     * set; it uses only the sizer.
     */
    @Override
    protected void updateFrontLayout() {
    	// Front size comes from the tile sizer: three-quarter width, tile height, and a margin of
    	// contentWidth/20 on every side.
    	int width = TicketsApplication.getInstance2().getTileSizer().getThreeQuarterWidth();
    	int height = TicketsApplication.getInstance2().getTileSizer().getTileHeight();
    	int padding = TicketsApplication.getInstance2().getTileSizer().getContentWidth()/20;

    	LayoutParams layoutParams = new LayoutParams(width, height);
    	
    	layoutParams.setMargins(padding, padding, padding, padding);
    	layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    	
        getFrontView().setLayoutParams(layoutParams);
    }

    @Override
    public void setRearView(View rearView) {
    	super.setRearView(rearView);
    	if (getRearView() != null) {
    		// Reapplies the front's params so both sides share one size. The base class already
    		// does the same thing.
    		getRearView().setLayoutParams(getFrontView().getLayoutParams());		
    	}
        
    }

}

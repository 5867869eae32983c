/*
 * Empty-state view that inflates an image and a message and picks them from the no_tickets_type
 * attribute. A value of 1 shows the multi-ride card texts, and 2 or an absent attribute shows the
 * ticket texts. Attributes are read before the layout is built because initView chooses the
 * content from ticketsType. setText can then replace the message.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;

/**
 * This view displays an illustration and a predefined text when there are no tickets or
 * multi-ride cards. The default text is for tickets.
 */
public class NoTicketsView extends FrameLayout {

    private TextView messageView;

    /**
     * The one-argument constructor reads no attributes, so a view built that way always shows the
     * ticket texts.
     */
    private int ticketsType = HISTORICAL_TICKETS;

    public NoTicketsView(Context context) {
        super(context);
        initView();
    }

    // values of the no_tickets_type attribute
    private static final int MULTICARD_TICKETS = 1;

    private static final int HISTORICAL_TICKETS = 2;

    public NoTicketsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView();
    }

    public NoTicketsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initView();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.NoTicketsView);
        // Only the attributes actually present are listed, so a missing no_tickets_type leaves the
        // default in place.
        int attributesCount = typedArray.getIndexCount();
        for (int i = 0; i < attributesCount; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.NoTicketsView_no_tickets_type) {
                ticketsType = typedArray.getInteger(attr, HISTORICAL_TICKETS);
            }
        }
        // The typed array must be recycled after use so that the platform can reuse it.
        typedArray.recycle();
    }

    private void initView() {
        // Inflating without a root drops the layout's own layout parameters, and addView then
        // gives it the frame's default ones.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.no_tickets,
                null);
        messageView = (TextView) layout.findViewById(R.id.list_empty_text);
        ImageView imageView = (ImageView) layout.findViewById(R.id.list_empty_image);

        addView(layout);

        // Any other attribute value keeps whatever image and text the inflated layout defines.
        if (MULTICARD_TICKETS == ticketsType) {
            imageView.setImageResource(R.drawable.nomfks);
            messageView.setText(R.string.no_mfks_available);
        } else if (HISTORICAL_TICKETS == ticketsType) {
            imageView.setImageResource(R.drawable.notickets);
            messageView.setText(R.string.no_tickets_available);
        }
    }

    /**
     * Set the text of the no-ticket message.
     * 
     * @param text
     *            the text to be set
     */
    public void setText(CharSequence text) {
        messageView.setText(text);
    }
}

package com.albedor.android.wemlin.tickets.ui.tickets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view whose scrolling can be switched off, so that a gesture inside it (swiping the
 * ticket pager) is not taken over by the vertical scroll.
 */
public class LockableScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollingEnabled && super.onTouchEvent(event);
    }
}

/*
 * ViewPager whose touch swiping stays off until setScrollingEnabled(true). Page changes made in
 * code are unaffected, since those methods are not overridden.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeControllableViewPager extends ViewPager {

    private boolean scrollingEnabled = false;

    public SwipeControllableViewPager(Context context) {
        super(context);
    }

    public SwipeControllableViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Short-circuit: while swiping is disabled, super never sees the event and false is
        // returned, so the pager neither consumes nor intercepts the touch.
        return scrollingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
    	// Reports no horizontal scroll room while swiping is disabled.
    	return scrollingEnabled && super.canScrollHorizontally(direction);
    }
    
    public void setScrollingEnabled(boolean enabled)
    {
        scrollingEnabled = enabled;
    }
}

package com.renvifen.core.util.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose scrolling by touch can be switched off; taps still reach the rows, and the
 * list can still be scrolled from code.
 */
public class ScrollLockedListView extends ListView {
    private boolean scrollEnabled = true;

    public ScrollLockedListView(Context context) {
        super(context);
    }

    public ScrollLockedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollLockedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!scrollEnabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}

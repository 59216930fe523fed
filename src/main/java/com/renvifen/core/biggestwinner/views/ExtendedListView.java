package com.renvifen.core.biggestwinner.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that tells whether it is in the middle of laying out its children, when their tops and
 * heights are not final (see ExtendedOnScrollListener).
 */
public class ExtendedListView extends ListView {
    private boolean layoutInProgress;

    public ExtendedListView(Context context) {
        super(context);
    }

    public ExtendedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void layoutChildren() {
        layoutInProgress = true;
        try {
            super.layoutChildren();
        } finally {
            layoutInProgress = false;
        }
    }

    public boolean isLayoutInProgress() {
        return layoutInProgress;
    }
}

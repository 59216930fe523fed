package com.renvifen.core.biggestwinner.views;

import android.view.View;
import android.widget.AbsListView;

/**
 * Turns list scroll callbacks into a cumulative pixel offset from the top of the list. That offset
 * is passed to the abstract onScroll.
 */
public abstract class ExtendedOnScrollListener implements AbsListView.OnScrollListener {
    // Total height of the items that have scrolled past the top of the list
    int departed;
    int index;
    int offset;
    int lastComputedHeight;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (offset == 0) {
            offset = view.getTop();
        }

        // Skipped during layout, when child tops and heights are in flux and would give a false
        // offset. Only ExtendedListView reports this, so other lists never reach the callback.
        if (!(view instanceof ExtendedListView) || ((ExtendedListView) view).isLayoutInProgress()) {
            return;
        }
        View firstChild = view.getChildAt(0);
        if (firstChild == null) {
            return;
        }
        // Moving forward adds the height of the item that just left the top; moving back subtracts
        // the height of the item that returned. When several items change in one callback, each
        // skipped item is assumed to share that height.
        if (firstVisibleItem > index) {
            departed += lastComputedHeight * (firstVisibleItem - index);
        } else if (firstVisibleItem < index) {
            departed -= firstChild.getHeight() * (index - firstVisibleItem);
        }
        index = firstVisibleItem;
        lastComputedHeight = firstChild.getHeight();

        // For example, two departed 100 px rows with the first visible child's top at -30 give
        // 230.
        int scrolled = departed - firstChild.getTop();
        onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, scrolled);
    }

    protected abstract void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrolled);
}

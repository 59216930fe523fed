// Stand-in for woozzu's RefreshableListView (not served by the registry): only the members this
// app calls. A ListView: pulling it down while it is scrolled to the top, by a third of its
// height (or at least 64dp), starts a refresh, which calls the listener and draws a moving bar
// along the top until completeRefreshing.
package com.woozzu.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListView;

public class RefreshableListView extends ListView {
    public interface OnRefreshListener {
        void onRefresh(RefreshableListView listView);
    }

    private static final int BAR_COLOR = 0xFF33B5E5;
    private static final long BAR_PERIOD_MS = 1200;

    private final Paint barPaint = new Paint();
    private final float minPull;
    private final float barHeight;

    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private boolean tracking;
    private float downY;

    public RefreshableListView(Context context) {
        this(context, null);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        minPull = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        barPaint.setColor(BAR_COLOR);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void completeRefreshing() {
        refreshing = false;
        invalidate();
    }

    private boolean isAtTop() {
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = !refreshing && isAtTop();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && event.getY() < downY && !isAtTop()) {
                    tracking = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tracking && !refreshing && event.getY() - downY >= Math.max(minPull, getHeight() / 3f)) {
                    refreshing = true;
                    invalidate();
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                }
                tracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (refreshing) {
            float width = getWidth();
            float phase = (SystemClock.uptimeMillis() % BAR_PERIOD_MS) / (float) BAR_PERIOD_MS;
            float left = (phase * 1.5f - 0.5f) * width;
            canvas.drawRect(Math.max(0, left), 0, Math.min(width, left + width / 2), barHeight, barPaint);
            postInvalidateOnAnimation();
        }
    }
}

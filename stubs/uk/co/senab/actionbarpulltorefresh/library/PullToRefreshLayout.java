// Stand-in for ActionBar-PullToRefresh (not served by the registry): only the members this app
// calls. A FrameLayout: pulling a pullable child down from its top by a third of the layout's
// height (or at least 64dp) starts a refresh, which calls the listener with that child and draws
// a moving bar along the top until setRefreshComplete.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
    private static final int BAR_COLOR = 0xFF33B5E5;
    private static final long BAR_PERIOD_MS = 1200;

    private final Paint barPaint = new Paint();
    private final int touchSlop;
    private final float minPull;
    private final float barHeight;

    private OnRefreshListener listener;
    private boolean allChildrenArePullable;
    private boolean refreshing;
    private boolean pulling;
    private float downY;
    private View pullTarget;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minPull = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        barPaint.setColor(BAR_COLOR);
        setWillNotDraw(false);
    }

    void setup(OnRefreshListener listener, boolean allChildrenArePullable) {
        this.listener = listener;
        this.allChildrenArePullable = allChildrenArePullable;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshComplete() {
        refreshing = false;
        invalidate();
    }

    private void startRefresh(View target) {
        refreshing = true;
        invalidate();
        if (listener != null) {
            listener.onRefreshStarted(target);
        }
    }

    private View pullableChildAt(float x, float y) {
        if (!allChildrenArePullable) {
            return null;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (listener == null || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                pullTarget = pullableChildAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && pullTarget != null && event.getY() - downY > touchSlop
                        && !pullTarget.canScrollVertically(-1)) {
                    pulling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                pulling = false;
                if (event.getY() - downY >= Math.max(minPull, getHeight() / 3f)) {
                    startRefresh(pullTarget);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
        return true;
    }

    /**
     * Shows refreshing as a bar sliding along the top edge of this layout, unlike the real
     * library, which shows a header view over the action bar.
     */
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

// Stand-in for the swipe-to-dismiss sample (not served by the registry): only the members this
// app calls. Set as a ListView's touch listener: a row swiped sideways past half its width (or
// flung) slides out and is reported dismissed, if canDismiss allows; a shorter swipe slides back.
// Taps and long presses on a row are reported as onClick / onLongPress. While the list scrolls,
// swiping is paused (see makeScrollListener).
package com.example.android.swipedismiss;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);

        void onClick(ListView listView, View view, int position);

        void onLongPress(ListView listView, View view, int position);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;
    private final GestureDetector gestureDetector;

    private boolean paused;
    private float downX;
    private float downY;
    private boolean swiping;
    private View downView;
    private int downPosition = ListView.INVALID_POSITION;
    private VelocityTracker velocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        slop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        gestureDetector = new GestureDetector(listView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (downView != null && !swiping) {
                    SwipeDismissListViewTouchListener.this.callbacks.onClick(SwipeDismissListViewTouchListener.this.listView, downView, downPosition);
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (downView != null && !swiping) {
                    SwipeDismissListViewTouchListener.this.callbacks.onLongPress(SwipeDismissListViewTouchListener.this.listView, downView, downPosition);
                }
            }
        });
    }

    public void setEnabled(boolean enabled) {
        paused = !enabled;
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    return false;
                }
                downView = rowAt((int) event.getRawX(), (int) event.getRawY());
                downPosition = downView == null ? ListView.INVALID_POSITION : listView.getPositionForView(downView);
                swiping = false;
                downX = event.getRawX();
                downY = event.getRawY();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused || downView == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2
                        && downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / listView.getWidth()));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                boolean wasSwiping = swiping;
                if (swiping) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float deltaX = event.getRawX() - downX;
                    float velocityX = velocityTracker.getXVelocity();
                    // A fling counts here whatever the vertical speed; the swipe-to-dismiss sample
                    // also requires the horizontal velocity to exceed the vertical one.
                    boolean dismiss = Math.abs(deltaX) > listView.getWidth() / 2f
                            || (Math.abs(velocityX) >= minFlingVelocity && Math.signum(velocityX) == Math.signum(deltaX));
                    finishSwipe(downView, downPosition, dismiss, deltaX >= 0);
                }
                reset();
                if (wasSwiping) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (swiping && downView != null) {
                    finishSwipe(downView, downPosition, false, true);
                }
                reset();
                break;
            }
        }
        return false;
    }

    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        swiping = false;
    }

    private void finishSwipe(final View row, final int position, boolean dismiss, boolean toRight) {
        if (!dismiss) {
            row.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
            return;
        }
        // A dismissed row only slides out and its one position is reported at once. The sample
        // instead also collapses the row's height, and reports all pending dismissed positions
        // together, highest first, once the last animation ends.
        row.animate().translationX(toRight ? listView.getWidth() : -listView.getWidth()).alpha(0)
                .setDuration(animationTime).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The row view is recycled by the list, so it is put back before reporting.
                        row.setTranslationX(0);
                        row.setAlpha(1);
                        callbacks.onDismiss(listView, new int[]{position});
                    }
                });
    }

    private View rowAt(int rawX, int rawY) {
        int[] listLocation = new int[2];
        listView.getLocationOnScreen(listLocation);
        int x = rawX - listLocation[0];
        int y = rawY - listLocation[1];
        Rect rect = new Rect();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }
}

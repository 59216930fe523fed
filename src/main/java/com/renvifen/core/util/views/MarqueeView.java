/*
 * Vertical carousel: an inflated layout holds a ViewPager and an image showing a page-count
 * drawable. setAdapter connects the adapter to the pager and the indicator, and keeps the
 * indicator's ordinal equal to the selected page. rotate starts a timer that advances one page
 * every 10 seconds and wraps to the first page. Detaching from the window cancels that timer.
 * notifyDataSetChanged refreshes the adapter and the indicator's total.
 */
package com.renvifen.core.util.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.PagerCountDrawable;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.dice.free.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MarqueeView extends ShadowedLinearLayout {

    private ViewPager marqueePager;
    private ImageView pagerCount;
    private PagerAdapter adapter;
    private PagerCountDrawable drawable;
    private Timer rotateTimer;

    public MarqueeView(Context context) {
        super(context);
        init();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Before setAdapter the adapter is null, so this refresh does nothing.
        notifyDataSetChanged();
    }

    private void init() {
        // The layout is inflated into this view, which must happen before the findViewById lookups
        // below can find the pager and the indicator.
        inflate(getContext(), R.layout.marquee_view, this);

        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(LinearLayout.VERTICAL);

        marqueePager = (ViewPager) findViewById(R.id.pager);
        marqueePager.setPageMargin(Utils.pixelsFromDp(10));
        
        pagerCount = (ImageView) findViewById(R.id.pagerCount);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        // The indicator starts at ordinal 0 with the adapter's current count as its total, and is
        // sized with 10 dp and 6 dp arguments.
        drawable = new PagerCountDrawable(0, adapter.getCount()).setWidthAndSpace(Utils.pixelsFromDp(10), Utils.pixelsFromDp(6));
        pagerCount.setImageDrawable(drawable);
        marqueePager.setAdapter(adapter);
        marqueePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for timer-driven moves alike, so the indicator follows both.
                drawable.setOrdinal(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Notifies the adapter once it is attached, so the pager reads the current data.
        adapter.notifyDataSetChanged();
    }

    public void rotate() {
        // The first advance fires after 10 seconds and then repeats every 10 seconds at a fixed
        // rate.
        long time = TimeUnit.SECONDS.toMillis(10);
        rotateTimer = new Timer();
        rotateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the page change is posted to
                // the view's UI thread.
                MarqueeView.this.post(rotateRunnable);
            }
        }, time, time);
    }

    private Runnable rotateRunnable = new Runnable() {
        public void run() {
            // Example: with 3 pages and page 2 showing, next is 3, which is not below 3, so it
            // wraps to 0. With an empty adapter, next is 1, which also wraps to 0.
            int nextPosition = marqueePager.getCurrentItem() + 1;
            if (nextPosition >= adapter.getCount()) {
                nextPosition = 0;
            }
            marqueePager.setCurrentItem(nextPosition, true);
        }
    };

    public void notifyDataSetChanged() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
            if (null != drawable) {
                // The total is updated after the adapter refresh so the indicator matches the new
                // count. The drawable exists only after setAdapter.
                drawable.setTotal(adapter.getCount());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != rotateTimer) {
            // Stops the timer thread so it no longer posts to a detached view. A cancelled Timer
            // cannot be reused, and rotate creates a new one.
            rotateTimer.cancel();
        }
    }

    public ViewPager getViewPager() {
        return marqueePager;
    }
    
    public void setViewPagerHeight(int viewPagerHeight) {
        if (null != marqueePager) {
            // Edits the params the pager already has from the inflated layout, then reapplies them
            // so the new height takes effect.
            ViewGroup.LayoutParams layoutParams = marqueePager.getLayoutParams();
            layoutParams.height = viewPagerHeight;
            marqueePager.setLayoutParams(layoutParams);
        }
    }
    
    public void setBottomMargin(int bottomMargin) {
        // The cast requires the indicator's layout params to be LinearLayout params. The left, top
        // and right margins are reset to zero.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pagerCount.getLayoutParams();
        params.setMargins(0, 0, 0, bottomMargin);
        pagerCount.setLayoutParams(params);
    }
}

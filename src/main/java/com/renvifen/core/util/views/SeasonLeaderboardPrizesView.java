/*
 * Vertical prizes carousel with a fixed header text, a ViewPager and a page-count indicator image.
 * setAdapter connects the adapter to the pager and the indicator, and keeps the indicator's
 * ordinal on the selected page. rotate advances one page every 5 seconds, wrapping to the first
 * page, until the view detaches and the timer is cancelled. notifyDataSetChanged refreshes the
 * adapter and the indicator's total. The layout comes from the overridable inflateView, which the
 * constructor calls through init.
 */
package com.renvifen.core.util.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.PagerCountDrawable;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.dice.free.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SeasonLeaderboardPrizesView extends ShadowedLinearLayout {

    private TextView headerTextView;
    private ViewPager prizesPager;
    private ImageView pagerCount;
    private PagerAdapter adapter;
    private PagerCountDrawable drawable;
    private Timer rotateTimer;

    public SeasonLeaderboardPrizesView(Context context) {
        super(context);
        init();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // When no adapter has been set yet, this refresh is a no-op.
        notifyDataSetChanged();
    }

    /**
     * Protected so a subclass can inflate another layout. That layout must still provide the
     * header_text, pager and pagerCount ids, because init looks them up right after this call.
     */
    protected void inflateView() {
        inflate(getContext(), R.layout.season_leaderboard_prize_view, this);
    }

    private void init() {
        inflateView();

        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(LinearLayout.VERTICAL);
        // Switches the whole view, including its pages, to software rendering instead of a
        // hardware layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        headerTextView = (TextView) findViewById(R.id.header_text);
        headerTextView.setText(R.string.fragment_season_leaderboard_prizes);

        prizesPager = (ViewPager) findViewById(R.id.pager);
        // Pages are separated by a 6 dp gap.
        prizesPager.setPageMargin(Utils.pixelsFromDp(6));

        pagerCount = (ImageView) findViewById(R.id.pagerCount);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        // The indicator starts at ordinal 0 with the adapter's current count, sized with 10 dp and
        // 6 dp arguments.
        drawable = new PagerCountDrawable(0, adapter.getCount()).setWidthAndSpace(Utils.pixelsFromDp(10), Utils.pixelsFromDp(6));
        pagerCount.setImageDrawable(drawable);
        prizesPager.setAdapter(adapter);
        prizesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Fires for both user swipes and timer-driven page changes, so the indicator
                // tracks either source.
                drawable.setOrdinal(position);
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        // The adapter is notified after it is attached, so the pager picks up its current data.
        adapter.notifyDataSetChanged();
    }

    public void rotate() {
        // The first advance happens after 5 seconds and then repeats every 5 seconds at a fixed
        // rate.
        long time = TimeUnit.SECONDS.toMillis(5);
        rotateTimer = new Timer();
        rotateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The timer thread cannot touch views, so the page change is posted to run on the
                // UI thread.
                SeasonLeaderboardPrizesView.this.post(rotateRunnable);
            }
        }, time, time);
    }

    private Runnable rotateRunnable = new Runnable() {
        public void run() {
            // Example: with 4 pages and page 3 showing, next is 4, so it wraps to 0 and scrolls
            // back smoothly. An empty adapter also yields 0.
            int nextPosition = prizesPager.getCurrentItem() + 1;
            if (nextPosition >= adapter.getCount()) {
                nextPosition = 0;
            }
            prizesPager.setCurrentItem(nextPosition, true);
        }
    };

    public void notifyDataSetChanged() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
            if (null != drawable) {
                // Runs after the adapter refresh so the indicator shows the new page count. The
                // drawable is null until setAdapter.
                drawable.setTotal(adapter.getCount());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != rotateTimer) {
            // Ends the timer thread so it stops posting to a detached view. Rotation resumes only
            // if rotate is called again, which builds a fresh Timer.
            rotateTimer.cancel();
        }
    }

    public ViewPager getViewPager() {
        return prizesPager;
    }

    public void setViewPagerHeight(int viewPagerHeight) {
        if (null != prizesPager) {
            // Changes the height on the pager's existing params from the inflated layout, then
            // sets them back so the layout updates.
            ViewGroup.LayoutParams layoutParams = prizesPager.getLayoutParams();
            layoutParams.height = viewPagerHeight;
            prizesPager.setLayoutParams(layoutParams);
        }
    }

    public void setBottomMargin(int bottomMargin) {
        // Requires LinearLayout params on the indicator. Only the bottom margin keeps a value, and
        // the other margins become zero.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pagerCount.getLayoutParams();
        params.setMargins(0, 0, 0, bottomMargin);
        pagerCount.setLayoutParams(params);
    }
}

/*
 * Shows one tab per ViewPager page in a horizontal row and keeps the highlighted tab in step with
 * the pager. setViewPager registers this view as a page change listener and builds the tabs from
 * the adapter as it is at that moment. Later changes to the adapter's pages only appear after
 * setViewPager is called again. Page changes reach select through onPageSelected, and tab taps go
 * back to the pager.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal-width tabs, one per page of a ViewPager: each shows the page's icon (the selected
 * or unselected drawable when the adapter is a DrawablePagerAdapter) and its title when it has one.
 * Tapping a tab turns to its page; turning pages updates which tab is selected.
 */
public class IconTitlePageIndicator extends LinearLayout implements PageIndicator {
    private ViewPager viewPager;
    /**
     * A value of -1 means no tab is selected yet, and it is reset whenever the tabs are rebuilt.
     */
    private int selectedPosition = -1;

    public IconTitlePageIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public IconTitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // Unhooking the previous pager stops it from changing this indicator's selection after
            // a switch.
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        buildTabs();
    }

    private void buildTabs() {
        removeAllViews();
        selectedPosition = -1;
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            // A pager without an adapter leaves the row empty.
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);

            ImageView icon = new ImageView(getContext());
            // The icon must stay the tab's first child, because select finds it with
            // getChildAt(0).
            tab.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            CharSequence title = adapter.getPageTitle(i);
            if (title != null) {
                TextView titleView = new TextView(getContext());
                titleView.setText(title);
                titleView.setGravity(Gravity.CENTER);
                tab.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }

            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 splits the row equally, so with three pages each tab gets
            // a third.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Selecting the pager's current item sets the initial highlight and icons.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        selectedPosition = position;
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            // For any other adapter, the ImageView is left without a drawable.
            if (adapter instanceof DrawablePagerAdapter) {
                DrawablePagerAdapter drawables = (DrawablePagerAdapter) adapter;
                Drawable icon = selected ? drawables.getSelectedDrawable(i) : drawables.getUnselectedDrawable(i);
                ((ImageView) tab.getChildAt(0)).setImageDrawable(icon);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A repeat selection of the already highlighted page is skipped, and a position with no
        // matching tab leaves every tab unselected.
        if (position != selectedPosition) {
            select(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

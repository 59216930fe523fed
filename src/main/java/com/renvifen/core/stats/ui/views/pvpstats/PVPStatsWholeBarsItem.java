/*
 * A bar row with a left and a right bar that grow separately, each capped at twice the normal PvP
 * bar width. The title and date labels are hidden, and the scale runs to 100, so values read as
 * percentages. It reuses the fields of PVPStatsBarsItem and fills them in its own initialize after
 * inflation.
 */
package com.renvifen.core.stats.ui.views.pvpstats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.stats.widgets.Bar;
import com.renvifen.dice.free.R;

public class PVPStatsWholeBarsItem extends PVPStatsBarsItem {
    public PVPStatsWholeBarsItem(Context context) {
        super(context);
    }

    public PVPStatsWholeBarsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PVPStatsWholeBarsItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initialize();
    }

    @Override
    protected void initialize() {
        // In the layout editor the bars and labels are never looked up.
        if (isInEditMode()) {
            return;
        }

        leftBar = (Bar) findViewById(R.id.stats_left_bar);
        // The maximum width is twice the shared max dimension, while the minimum stays unchanged.
        leftBar.setMinMaxWidth((int) Res.getDimension(R.dimen.pvp_stats_bar_min_width_size), (int) Res.getDimension(R.dimen.pvp_stats_bar_max_width_size) * 2);
        rightBar = (Bar) findViewById(R.id.stats_right_bar);
        rightBar.setMinMaxWidth((int) Res.getDimension(R.dimen.pvp_stats_bar_min_width_size), (int) Res.getDimension(R.dimen.pvp_stats_bar_max_width_size) * 2);
        leftLabel = (TextView) findViewById(R.id.stats_left_label);
        rightLabel = (TextView) findViewById(R.id.stats_right_label);
        statTitle = (TextView) findViewById(R.id.stats_title);
        // The title and date labels are hidden so that only the bars and their labels show.
        statTitle.setVisibility(View.GONE);
        statDate = (TextView) findViewById(R.id.stats_date);
        statDate.setVisibility(View.GONE);
        // A value of 100 fills a bar to its maximum width.
        setMaximumValue(100);
    }
}

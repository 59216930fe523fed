/*
 * Concrete mirror-bar row. Once its layout is inflated, it looks up the two bars, two labels,
 * title and date by id. It clamps both bars' widths between the same dimension resources and hides
 * the title and date until their setters show them. The maximum is fixed at 100, so callers pass
 * percentages, such as the values that getBarWidthFromStats in PVPStatsView returns.
 */
package com.renvifen.core.stats.ui.views.pvpstats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.stats.widgets.Bar;
import com.renvifen.dice.free.R;

/**
 * View class for displaying the bars used in PVP Stats to show the heads up comparisons
 */
public class PVPStatsMirrorBarsItem extends PVPStatsBarsItem {

    public PVPStatsMirrorBarsItem(Context c){
        super(c);
    }

    public PVPStatsMirrorBarsItem(Context c, AttributeSet attrs){
        super(c, attrs);
    }

    public PVPStatsMirrorBarsItem(Context c, AttributeSet attrs, int defStyle){
        super(c, attrs, defStyle);
    }

    @Override
    public void onFinishInflate(){
        super.onFinishInflate();

        // This must follow super.onFinishInflate(), because the child views looked up by id exist
        // only after inflation finishes.
        initialize();
    }

    @Override
    protected void initialize() {
        // In the layout editor preview, every lookup and resource read is skipped, so all fields
        // stay null there.
        if (!isInEditMode()) {
            leftBar = (Bar) findViewById(R.id.stats_left_bar);
            leftBar.setMinMaxWidth((int) Res.getDimension(R.dimen.pvp_stats_bar_min_width_size), (int) Res.getDimension(R.dimen.pvp_stats_bar_max_width_size));

            rightBar = (Bar) findViewById(R.id.stats_right_bar);
            rightBar.setMinMaxWidth((int) Res.getDimension(R.dimen.pvp_stats_bar_min_width_size), (int) Res.getDimension(R.dimen.pvp_stats_bar_max_width_size));

            leftLabel = (TextView) findViewById(R.id.stats_left_label);
            rightLabel = (TextView) findViewById(R.id.stats_right_label);

            statTitle = (TextView) findViewById(R.id.stats_title);
            // The title and date start hidden. setTitle and setDate make them visible when content
            // arrives.
            statTitle.setVisibility(View.GONE);
            statDate = (TextView) findViewById(R.id.stats_date);
            statDate.setVisibility(View.GONE);

            // A maximum of 100 matches the 0–100 widths from getBarWidthFromStats. For example, a
            // value of 75 fills three quarters of the bar.
            setMaximumValue(100);
        }
    }
}

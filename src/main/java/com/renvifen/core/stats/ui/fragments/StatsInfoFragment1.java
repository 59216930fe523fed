/*
 * Builds the first page of the two-page stats tutorial: a title, one profile icon, body text, and
 * an icon area with a fixed height.
 */
package com.renvifen.core.stats.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.dice.free.R;

public class StatsInfoFragment1 extends InfoFragment {
    @Override
    public void onRootCreated(View view, Bundle savedInstanceState) {
        super.onRootCreated(view, savedInstanceState);
        setTitle(R.string.stats_tutorial_title);
        // The 140 dp height is converted to pixels for the current screen density before it is
        // assigned, because layout params hold pixels.
        final float fixedHeightInDp = 140.0F;
        LinearLayout iconHolder = (LinearLayout) view.findViewById(R.id.icon_holder);
        ViewGroup.LayoutParams lp = iconHolder.getLayoutParams();
        lp.height = Utils.pixelsFromDp(fixedHeightInDp);
        iconHolder.setLayoutParams(lp);
        iconHolder.requestLayout();
        setIcon1(R.drawable.stats_ftue_profile);
        setIcon2(0);// no second icon
        setBodyText(R.string.stats_tutorial_description);
        // Page index 0 of the two pages the tabbed tutorial creates.
        setOrdinal(0,2);
    }
}

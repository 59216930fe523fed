/*
 * Builds the second stats tutorial page, index 1 of 2. It swaps in the rivalry layout and sets
 * only the title and body text, with no icons.
 */
package com.renvifen.core.stats.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.dice.free.R;

public class StatsInfoFragment2 extends InfoFragment {
    @Override
    protected int getLayoutResId()
    {
        return R.layout.fragment_info_rivalry;
    }

    @Override
    public void onRootCreated(View view, Bundle savedInstanceState) {
        super.onRootCreated(view, savedInstanceState);
        setTitle(R.string.stats_rivals_tutorial_title);
        setBodyText(R.string.stats_rivals_tutorial_description);
        setOrdinal(1,2);
    }
}

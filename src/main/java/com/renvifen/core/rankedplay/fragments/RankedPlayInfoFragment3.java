/*
 * Shows the third and last ranked-play tutorial page, with a fixed title, icon and plain string
 * body, and marks it as page 2 of 3 with the done button visible.
 */
package com.renvifen.core.rankedplay.fragments;

import android.os.Bundle;
import android.view.View;

import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.dice.free.R;

public class RankedPlayInfoFragment3 extends InfoFragment {

    @Override
    public void onRootCreated(View view, Bundle savedInstanceState) {
        super.onRootCreated(view, savedInstanceState);

        setTitle(R.string.fragment_tutorial_ranked_play_title);
        setIcon1(R.drawable.fragment_info_ranked_play_3_icon);

        bodyText.setText(R.string.fragment_tutorial_ranked_play_ftue3_body_text);

        setOrdinal(2, 3);
        doneButton.setVisibility(View.VISIBLE);
    }

}

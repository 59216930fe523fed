/*
 * Fills the second ranked-play tutorial page with a fixed title and icon, and a body whose "exp"
 * placeholder becomes an XP icon span.
 */
package com.renvifen.core.rankedplay.fragments;

import android.os.Bundle;
import android.view.View;

import com.renvifen.core.Res;
import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.dice.free.R;

public class RankedPlayInfoFragment2 extends InfoFragment {

    @Override
    public void onRootCreated(View view, Bundle savedInstanceState) {
        super.onRootCreated(view, savedInstanceState);

        setTitle(R.string.fragment_tutorial_ranked_play_title);
        setIcon1(R.drawable.fragment_info_ranked_play_2_icon);

        bodyText.setText(
            Res.phrase(R.string.fragment_tutorial_ranked_play_ftue2_body_text)
                .put("exp",
                        Utils.getSpannableStringWithQuantity(0, R.drawable.icon_xp_flat, bodyText.getLineHeight()))
                .format()
        );

        setOrdinal(1, 3);
        doneButton.setVisibility(View.VISIBLE);
    }

}

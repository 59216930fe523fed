/*
 * Builds the first of three ranked-play tutorial pages from the active season. The upper body
 * shows the ante cost and the current win reward as commodity icon sequences, and a second text
 * view shows the game-completion incentive of the season's first tier.
 */
package com.renvifen.core.rankedplay.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.rankedplay.RankedPlayManager;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.util.CommodityIconHelper;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.dice.free.R;

public class RankedPlayInfoFragment1 extends InfoFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_info_ranked_play_1;
    }

    @Override
    public void onRootCreated(View view, Bundle savedInstanceState) {
        super.onRootCreated(view, savedInstanceState);

        // Used without a null check, so this page needs an active season when it is created.
        SeasonWrapper seasonWrapper = RankedPlayManager.getInstance().getActiveSeason();

        setTitle(R.string.fragment_tutorial_ranked_play_title);
        setIcon1(R.drawable.fragment_info_ranked_play_1_icon);

        // Several prize commodities are joined with " + " into one sequence.
        CharSequence bodyText1 = Res.phrase(R.string.fragment_tutorial_ranked_play_ftue1_body_text_upper)
                .put("cost", CommodityIconHelper.getCommoditySequence(seasonWrapper.getAnteCostIgnoreFree()))
                .put("prize", CommodityIconHelper.getCommoditySequence(" + ", seasonWrapper.getCurrentWinReward(), null, null))
                .format();
        bodyText.setText(bodyText1);

        TextView bodyTextView2 = (TextView) view.findViewById(R.id.bodyText2);
        // Reads tier index 0 only, so the season must have at least one tier.
        CharSequence bodyText2 = Res.phrase(R.string.fragment_tutorial_ranked_play_ftue1_body_text_lower)
                .put("exp", CommodityIconHelper.getCommoditySequence(" + ", seasonWrapper.getSeason().getTiers().get(0).getCompleteGameIncentive(), null, null))
                .format();
        bodyTextView2.setText(bodyText2);

        // Page 0 of 3, matching its first place in RankedPlayTutorialTabbedFragment's list.
        setOrdinal(0, 3);
        doneButton.setVisibility(View.VISIBLE);
    }

}

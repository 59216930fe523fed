/*
 * Asks the player to confirm starting a ranked game in a given season. Callers must set a confirm
 * listener and a season through the chained with-methods before the view is created; otherwise the
 * dialog dismisses itself at once. The confirm button shows the ante cost and runs the caller's
 * listener, cancel just dismisses, and two texts give the entry cost and win reward.
 */
package com.renvifen.core.rankedplay.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.util.CommodityIconHelper;
import com.renvifen.core.widgets.CostButton;
import com.renvifen.dice.free.R;

public class StartRankedDialog extends DialogFragment {

    public static final String TAG = StartRankedDialog.class.getName() + ".tag";

    /**
     * Neither field is saved in instance state, so a recreated dialog has both null and closes
     * itself.
     */
    private View.OnClickListener confirmListener;
    private SeasonWrapper season;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout parameters are ignored.
        return inflater.inflate(R.layout.fragment_start_ranked, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (confirmListener == null || season == null) {
            dismiss();
            return;
        }

        View cancel = view.findViewById(R.id.cancel);
        CostButton confirm = (CostButton) view.findViewById(R.id.confirm);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Confirm does not dismiss by itself; closing the dialog is left to the caller's listener.
        confirm.setOnClickListener(confirmListener);

        final Prize anteCost = season.getAnteCost();
        CommodityKey key = null;
        if(anteCost != null) {
            key = anteCost.getCommodityKey();
        }
        // A null ante cost gives a null key and quantity 0. For example, a season with no ante
        // shows the play label with zero cost.
        confirm.setCost(R.string.sng_play, key, anteCost != null ? anteCost.getQuantity() : 0, false);

        TextView entryCostView = (TextView) view.findViewById(R.id.entry_cost);
        TextView winRewardView = (TextView) view.findViewById(R.id.win_reward);

        entryCostView.setText(
            Res.phrase(R.string.starting_a_duel_costs_x)
                .put("cost", CommodityIconHelper.getCommoditySequence(season.getAnteCostIgnoreFree()))
                .format());

        winRewardView.setText(
            Res.phrase(R.string.winning_a_duel_earns_x)
                .put("prize", CommodityIconHelper.getCommoditySequence(" + ", season.getCurrentWinReward(), null, null))
                .format());
    }

    /**
     * Returns this for chaining, e.g. new
     * StartRankedDialog().withSeason(s).withConfirmListener(l).
     */
    public StartRankedDialog withConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public StartRankedDialog withSeason(SeasonWrapper season) {
        this.season = season;
        return this;
    }
}

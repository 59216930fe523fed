package com.renvifen.dice.game.gameboard;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.lobby.models.UnclaimedReward;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The modal that tells the player which rewards they earned for a Do Over
 */
public class DoOverRewardFragment extends DialogFragment{
    public static final String TAG = DoOverRewardFragment.class.getName() + "TAG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Arguments must have been set through withReward before the view is created; without them
        // getArguments() is null and this throws.
        final List<Prize> prizes = getArguments().getParcelableArrayList("prizes_key");

        //Get the reward view
        TextView reward = (TextView)v.findViewById(R.id.reward);
        //Update it with the prizes
        reward.setText(CommoditySequenceBuilder
                .getSharedInstance().withCommodities(prizes)
                .withDefaultDrawableColor(reward.getCurrentTextColor())
                .build());
        //Add a listener to the ok button
        Button ok = (Button)v.findViewById(R.id.ok_button);
        //When it's clicked, dismiss
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_do_over_reward, null);
    }

    /**
     * Reuses an existing arguments bundle so other arguments survive, and returns this for
     * chaining. Both unclaimed and its reward list must be non-null, or building the list throws.
     */
    public DoOverRewardFragment withReward(UnclaimedReward unclaimed){
        Bundle bundle;
        if(getArguments() != null){
            bundle = getArguments();
        }else{
            bundle = new Bundle();
        }
        //To deliver this as an argument to a fragment, the list must be wrapped in an ArrayList first
        bundle.putParcelableArrayList("prizes_key", new ArrayList<Prize>(unclaimed.getRewards()));
        // Must happen before the fragment is shown, since onViewCreated reads "prizes_key" from
        // these arguments.
        setArguments(bundle);
        return this;
    }
}

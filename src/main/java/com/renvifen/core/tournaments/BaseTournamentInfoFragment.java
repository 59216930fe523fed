/*
 * Shared base for tournament info screens. onCreateView inflates one common layout and binds its
 * views to protected fields. onRootCreated then hands control to the subclass, first for click
 * listeners and then for setupUI. Subclasses fill the bound views, and setUpPrizes renders a list
 * of reward commodities as one colored line of text.
 */
package com.renvifen.core.tournaments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.inventory.InlineDisplayableCommodity;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.widgets.CostButton;
import com.renvifen.dice.free.R;

import java.util.List;

public abstract class BaseTournamentInfoFragment extends BaseFragment {
    private static final String TAG = BaseTournamentInfoFragment.class.getCanonicalName();

    /**
     * Child of the inflated layout from which all other views are looked up; these fields stay
     * null until onCreateView runs.
     */
    protected View effectiveRoot;
    protected CostButton enterButton;
    protected TextView tournamentDescriptionTextView,
            tournamentTitleTextView,
            tournamentHeaderView,
            myScoreTextview;
    protected Button leaderboardsButton;
    protected ViewGroup middleContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent, so the layout parameters of the XML root are not applied; the
        // whole inflated view, not effectiveRoot, is what gets returned.
        View view = layoutInflater.inflate(R.layout.fragment_tournament_info, null);
        effectiveRoot = view.findViewById(R.id.rootView);
        tournamentHeaderView = (TextView) effectiveRoot.findViewById(R.id.tournamentInfoHeader);
        tournamentTitleTextView = (TextView) effectiveRoot.findViewById(R.id.tournamentTitleTextView);
        tournamentDescriptionTextView = (TextView) effectiveRoot.findViewById(R.id.tournamentDescriptionTextView);
        middleContainer = (ViewGroup) effectiveRoot.findViewById(R.id.tournamentInfoMiddleContainer);
        enterButton = (CostButton) effectiveRoot.findViewById(R.id.enterButton);
        leaderboardsButton = (Button) effectiveRoot.findViewById(R.id.leaderboardsButton);
        myScoreTextview = (TextView) effectiveRoot.findViewById(R.id.myScore);
        // Every subclass starts from the premium info background; a subclass can replace it in
        // setupUI.
        effectiveRoot.setBackgroundResource(R.drawable.tournament_premium_info_background);
        return view;
    }

    @Override
    public void onRootCreated(View view, Bundle bundle) {
        // Listeners are wired before setupUI runs, and both abstract steps can use the views bound
        // in onCreateView.
        setOnClickListeners();
        setupUI();
    }

    protected void setUpPrizes(TextView prizesTextView, List<? extends InlineDisplayableCommodity> commodities) {
        // Commodities are added to the builder in list order, each with colors chosen by its key.
        CommoditySequenceBuilder builder = CommoditySequenceBuilder.getSharedInstance();
        for (InlineDisplayableCommodity commodity : commodities) {
            // This check comes first, so any key containing EventCurrency, such as EventCurrency2,
            // gets the event-currency color for both text and drawable before the Stars comparison
            // is reached.
            if (commodity.getCommodityKey().getKey().indexOf("EventCurrency") >= 0) {
                builder.withCommodities(Res.getColor(R.color.fragment_tournament_info_event_currency_reward_color),
                        Res.getColor(R.color.fragment_tournament_info_event_currency_reward_color),
                        commodity);
            } else if (commodity.getCommodityKey().equals(CommodityKey.Stars)) {
                builder.withCommodities(Res.getColor(R.color.fragment_tournament_info_xp_reward_color),
                        Res.getColor(R.color.fragment_tournament_info_xp_reward_color),
                        commodity);
            } else {
                // Added without explicit colors; the default colors are set on the builder after
                // the loop, before build.
                builder.withCommodities(commodity);
            }
        }
        builder.withDefaultTextColor(Res.getColor(R.color.selector_widget_text_primary))
                .withDefaultDrawableColor(Res.getColor(R.color.selector_widget_text_primary))
                .withSeparator(" + ");
        prizesTextView.setText(builder.build());
    }

    protected abstract void setupUI();

    protected abstract void setOnClickListeners();
}

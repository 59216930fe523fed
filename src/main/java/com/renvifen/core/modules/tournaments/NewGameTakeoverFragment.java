/*
 * Shows the new-game tournament offer with the current tournament's grand prize and buttons to
 * enter, decline or see more. When the view is created, it tells the controller the takeover was
 * displayed, records the limited event, reads the current tournament and then wires the buttons.
 * Entering logs the entry cost when a tournament exists, resets and records the limited event
 * again, and hands off to the controller. Declining opens the new-game menu and finishes this
 * activity.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

public class NewGameTakeoverFragment extends BaseFragment {

    private ImageButton enterFree;
    private TextView tournamentPrize;
    private ImageButton noThanks;
    private ImageButton moreInfo;

    private TournamentDto currentTournament;

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.new_game_takeover_fragment, null);
        enterFree = (ImageButton) root.findViewById(R.id.enterFree);
        tournamentPrize = (TextView) root.findViewById(R.id.tournamentPrize);
        noThanks = (ImageButton) root.findViewById(R.id.noThanks);
        moreInfo = (ImageButton) root.findViewById(R.id.moreInfo);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TournamentController.displayedNewGameTournamentTakeover();
        TournamentController tournamentController = TournamentController.getInstance();
        // The tournament is read once here, so the prize shown does not follow later changes to
        // the controller's current tournament.
        currentTournament = tournamentController.getCurrentTournament();
        LimitedEvent.occur("new_game_takeover_displayed");

        setupUI();
    }

    private void setupUI() {
        enterFree.setOnClickListener(enterListener);
        noThanks.setOnClickListener(noThanksListener);
        moreInfo.setOnClickListener(moreInfoListener);
        // With no current tournament, the prize text keeps whatever the layout set.
        if (currentTournament != null) {
            tournamentPrize.setText(currentTournament.getGrandPrize() + "");
        }
    }

    private final View.OnClickListener enterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TournamentController tournamentController = TournamentController.getInstance();
            // The tournament is looked up again at click time instead of reusing the one read when
            // the view was created.
            TournamentDto tournamentDto = tournamentController.getCurrentTournament();
            // Without a tournament, enterTournament below shows the unavailable notice.
            if (tournamentDto != null) {
                Params params = new Params().put("price", tournamentDto.getMyEntryCost());
                Application.getAnalytics().log(Analytics.TOURNAMENT_newgametakeover_enter, params);
            }
            // The event is reset and then recorded again, so it counts afresh from the moment the
            // player chooses to enter.
            LimitedEvent.reset("new_game_takeover_displayed");
            LimitedEvent.occur("new_game_takeover_displayed");
            TournamentController.getInstance().enterTournament(getActivity(), Enums.StartContext.TournamentStandings);
        }
    };

    private final View.OnClickListener noThanksListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.Builder newGameMenuIntent = new Intents.Builder("newGameMenu.VIEW");
            startActivity(newGameMenuIntent.toIntent());
            // Finishing after starting the menu removes this offer from the back stack, so Back
            // does not return to it.
            getActivity().finish();
        }
    };

    private final View.OnClickListener moreInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
}

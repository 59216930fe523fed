/*
 * A tournament prize panel that lists unclaimed tournament rewards or, if there are none, the
 * first current daily tournament. It hides itself when neither exists. setupView styles the
 * inherited title and background and wires the all-tournaments button to log an analytics event
 * and open the tournament submenu. While attached, the view is registered on the application event
 * bus, and each ClaimablesUpdatedEvent reruns update, so the list and the visibility follow reward
 * changes.
 */
package com.renvifen.core.tournaments.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.SeasonAwardsView;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.lobby.manager.SpecialEventManager;
import com.renvifen.core.lobby.models.UnclaimedReward;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.submenu.TournamentLobbyEntryView;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

import java.util.List;

public class TournamentAwardsView extends SeasonAwardsView {

    public TournamentAwardsView(Context context) {
        super(context);
    }

    public TournamentAwardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TournamentAwardsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TournamentAwardsView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void setupView() {
        // In the layout editor preview nothing is set up, so the preview never reaches Application
        // or Tournaments.
        if (!isInEditMode()) {
            setBackgroundResource(R.drawable.tournament_prizes_background);
            seasonTitle.setText(Res.getString(R.string.tournament_awards));
            btnAllTournaments.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs first, then opens the submenu. The cast requires the view to be hosted
                    // by a BaseActivity, or the click throws ClassCastException.
                    Application.getAnalytics().log(new DiceEvents.TournamentLobbyShown(
                            Enums.TournamentLobbyShownContext.contextualAward));
                    ((BaseActivity) getContext()).startActivity(
                            new Intents.Builder("tournamentSubmenu.VIEW").toIntent());
                }
            });
            update();
        }
    }

    private void update() {
        // Because && short-circuits, the daily tournament is only built when there are no
        // unclaimed rewards. Rewards take priority and the list never mixes the two kinds.
        if (!showUnclaimedRewards() && !showDailyTournament()) {
            // Hidden when there is nothing to show, and shown again once there is.
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    private boolean showDailyTournament() {
        boolean shown = false;

        List<TournamentDto> dailyTournaments = Tournaments.getCurrentTournaments(Enums.TournamentType.DAILY);
        // Only the first daily tournament is shown. The list is cleared before adding so repeated
        // updates do not stack rows.
        if (dailyTournaments != null && dailyTournaments.size() != 0) {
            TournamentLobbyEntryView view = (TournamentLobbyEntryView) View.inflate(
                    getContext(), R.layout.view_list_row_tournament_entry, null);
            // The ContextualAwards start context is set before setModel.
            view.setTournamentContext(Enums.StartContext.ContextualAwards);
            view.setModel(dailyTournaments.get(0));
            prizeList.removeAllViews();
            prizeList.addView(view);
            shown = true;
        }

        return shown;
    }

    private boolean showUnclaimedRewards() {
        boolean shown = false;

        List<UnclaimedReward> unclaimedRewards = Tournaments.getUnclaimedTournamentRewards();
        if (unclaimedRewards != null && unclaimedRewards.size() != 0) {
            // Cleared once before the loop, then one inflated row is added per reward.
            prizeList.removeAllViews();
            for (UnclaimedReward reward : unclaimedRewards) {
                TournamentLobbyEntryView view = (TournamentLobbyEntryView) View.inflate(
                        getContext(), R.layout.view_list_row_tournament_entry, null);
                prizeList.addView(view);
                view.setModel(reward);
            }
            shown = true;
        }

        return shown;
    }

    /**
     * Called through the event bus this view joins in onAttachedToWindow.
     */
    public void onEventMainThread(SpecialEventManager.ClaimablesUpdatedEvent e) {
        update();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attachment, and the matching unregister on detach keeps the bus
        // from updating a view that is no longer shown.
        Application.getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Application.getEventBus().unregister(this);
    }
}

/*
 * Tournament submenu screen: a list whose top rows are an optional season countdown and a season
 * summary, followed by the inner list adapter. populateList rebuilds the shared list in display
 * order: tournaments, sit-and-go tiers, unclaimed rewards, special-event history and player
 * entries, then the best finished game per tournament type. It records whether unclaimed rewards
 * exist, which drives the summary's right button: it scrolls to the first reward row or shows a
 * toast. The season timer runs only between resume and pause, and tournament or season update
 * events refresh the adapter.
 */
package com.renvifen.core.tournaments.submenu;

import android.view.View;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.adapters.SingleViewAdapter;
import com.cydero.functional.FP;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.ftue.FtueManager;
import com.renvifen.core.ftue.api.models.ScreenTrigger;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.lobby.manager.SpecialEventManager;
import com.renvifen.core.lobby.models.MarqueeCategory;
import com.renvifen.core.lobby.models.UnclaimedReward;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.sitandgo.api.models.SitAndGoTierModel;
import com.renvifen.core.submenu.ui.fragments.SubmenuFragment;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.controller.SeasonUpdatedEvent;
import com.renvifen.core.tournaments.controller.TournamentManager;
import com.renvifen.core.tournaments.controller.TournamentsUpdatedEvent;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.views.TournamentSeasonSummaryView;
import com.renvifen.core.util.SafeToast;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TournamentSubmenuFragment extends SubmenuFragment {
    private TournamentSeasonSummaryView summaryView;
    /**
     * Set by populateList and read by the summary button listener, so the button acts on the state
     * from the last population.
     */
    private boolean hasUnclaimedRewards = false;

    @Override
    protected void setSeason() {
        season = Tournaments.getActiveSeason();
    }

    @Override
    protected void refreshSeason() {
        Tournaments.update(true);
    }

    @Override
    protected int getListEntryLayout() {
        return R.layout.view_list_row_tournament_entry;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows any first-time tutorial tied to the tournament lobby trigger on every resume.
        FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.TOURNAMENT_LOBBY);

        listView.setBackgroundResource(R.color.theme_tournament_background_content);

        // Started only when a season exists and no timer is running; onPause cancels and nulls it
        // so the next resume starts a fresh one.
        if (season != null && seasonTimer == null) {
            seasonTimer = createTimer();
            seasonTimer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (seasonTimer != null) {
            seasonTimer.cancel();
            // Nulling is required because onResume starts a new timer only when this field is
            // null.
            seasonTimer = null;
        }
    }

    @Override
    protected ModelDrivenBaseAdapter createListAdapter() {
        // Anonymous subclass to override the right-button behaviour; kept in a field so
        // populateList can enable or disable that button.
        summaryView = new TournamentSeasonSummaryView(getContext()) {
            @Override
            protected View.OnClickListener getRightButtonClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hasUnclaimedRewards) {
                            // Stays 0, the top of the list, when no reward row is found; positions
                            // come from listAdapter and go straight to listView.
                            int scrollToPos = 0;
                            for (int i = 0; i < listAdapter.getCount(); i++) {
                                if (listAdapter.getModel(i) instanceof UnclaimedReward) {
                                    scrollToPos = i;
                                    break;
                                }
                            } // scroll to 0 if nothing has been found

                            listView.smoothScrollToPosition(scrollToPos);
                        } else {
                            SafeToast.show(R.string.no_unclaimed_rewards, Toast.LENGTH_SHORT);
                            // Disabling stops repeated toasts; populateList enables the button
                            // again once rewards exist.
                            v.setEnabled(false);
                        }
                    }
                };
            }
        };

        // With a season the countdown comes first and the summary second; without one the summary
        // is the top row, followed in both cases by the inner list.
        return season != null
                ? new RecursiveAdapter<>(
                new SingleViewAdapter<>(createCountdownTimerView()),
                new SingleViewAdapter<>(summaryView),
                createInnerListAdapter())
                : new RecursiveAdapter<>(
                new SingleViewAdapter<>(summaryView),
                createInnerListAdapter());
    }

    @Override
    protected void populateList() {
        // The list is rebuilt whole on each call, so the add order below is the order of rows on
        // screen.
        list.clear();

        final List<TournamentDto> dailyTournaments = Tournaments.getCurrentTournaments(Enums.TournamentType.DAILY);
        // Only the first daily tournament is shown, and only once the count reaches
        // MAX_NUM_DAILY_TOURNAMENTS; a smaller count adds no daily row.
        if (dailyTournaments.size() >= TournamentManager.MAX_NUM_DAILY_TOURNAMENTS) {
            list.add(dailyTournaments.get(0));
        }

        final List<TournamentDto> premiumTournaments = Tournaments.getCurrentTournaments(Enums.TournamentType.PREMIUM);
        // Takes the first MAX_NUM_PREMIUM_TOURNAMENTS premium tournaments when there are enough,
        // otherwise all of them.
        if (premiumTournaments.size() >= TournamentManager.MAX_NUM_PREMIUM_TOURNAMENTS) {
            for (int i = 0; i < TournamentManager.MAX_NUM_PREMIUM_TOURNAMENTS; i++) {
                list.add(premiumTournaments.get(i));
            }
        } else {
            list.addAll(premiumTournaments);
        }

        List<SitAndGoTierModel> activeTiers = SitAndGoManager.getInstance().getActiveTiersList();
        // This source may return null, so it is checked; the other sources are added without a
        // check.
        if (activeTiers != null) {
            list.addAll(activeTiers);
        }

        final List<UnclaimedReward> unclaimedRewards = Tournaments.getUnclaimedTournamentRewards();
        hasUnclaimedRewards = !unclaimedRewards.isEmpty();
        // summaryView is null until createListAdapter has run.
        if (summaryView != null) {
            summaryView.getRightButton().setEnabled(hasUnclaimedRewards);
        }
        list.addAll(unclaimedRewards);

        list.addAll(SpecialEventManager.getInstance().getHistory());

        list.addAll(SpecialEventManager.getInstance().getPlayerEntries());

        // add the best-scoring finished daily and premium tournament games
        list.addAll(getTournamentSummaries());
    }

    /**
     * Collects finished games for each current daily and premium tournament, sorts each group by
     * player 1 score from high to low, and returns at most two summaries: the top daily game, then
     * the top premium game.
     */
    private Collection<DiceGameSummary> getTournamentSummaries() {
        List<TournamentDto> tournamentList = Tournaments.getCurrentTournaments(Enums.TournamentType.DAILY);
        List<DiceGameSummary> dailySummaries = new ArrayList<>();

        for (final TournamentDto currentTournament : tournamentList) {
            dailySummaries.addAll(FP.filter(new Predicate<DiceGameSummary>() {
                @Override
                public boolean apply(DiceGameSummary diceGameSummary) {
                    // Keeps only finished tournament games whose tournament id equals this
                    // tournament's; all game summaries are filtered once per tournament.
                    return (currentTournament != null && diceGameSummary.isTournament() && diceGameSummary.isGameOver() && diceGameSummary.getTournamentId().equals(currentTournament.getId()));
                }
            }, GameManager.getSummaries()));
        }

        Collections.sort(dailySummaries, new Comparator<DiceGameSummary>() {
            @Override
            public int compare(DiceGameSummary lhs, DiceGameSummary rhs) {
                // Descending order: with lhs 120 and rhs 90 the result is 90 - 120 = -30, so 120
                // sorts first.
                return rhs.getPlayer1Score() - lhs.getPlayer1Score();
            }
        });

        // The same steps as above, repeated for premium tournaments, reusing the tournamentList
        // variable.
        tournamentList = Tournaments.getCurrentTournaments(Enums.TournamentType.PREMIUM);
        List<DiceGameSummary> premiumSummaries = new ArrayList<>();

        for (final TournamentDto currentTournament : tournamentList) {
            premiumSummaries.addAll(FP.filter(new Predicate<DiceGameSummary>() {
                @Override
                public boolean apply(DiceGameSummary diceGameSummary) {
                    return (currentTournament != null && diceGameSummary.isTournament() && diceGameSummary.isGameOver() && diceGameSummary.getTournamentId().equals(currentTournament.getId()));
                }
            }, GameManager.getSummaries()));
        }

        Collections.sort(premiumSummaries, new Comparator<DiceGameSummary>() {
            @Override
            public int compare(DiceGameSummary lhs, DiceGameSummary rhs) {
                return rhs.getPlayer1Score() - lhs.getPlayer1Score();
            }
        });

        final List<DiceGameSummary> list = new ArrayList<>();

        if (!dailySummaries.isEmpty()) {
            // Only the highest-scoring game of each type is kept, and an empty group adds nothing.
            list.add(dailySummaries.get(0));
        }

        if (!premiumSummaries.isEmpty()) {
            list.add(premiumSummaries.get(0));
        }

        return list;
    }

    @Override
    protected MarqueeCategory getMarqueeCategory() {
        return MarqueeCategory.Tournament;
    }

    /**
     * Only notifies the adapter; the list contents are not rebuilt here.
     */
    public void onEventMainThread(TournamentsUpdatedEvent event) {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Season updates are handled the same way, by notifying the adapter without rebuilding the
     * list.
     */
    public void onEventMainThread(SeasonUpdatedEvent event) {
        listAdapter.notifyDataSetChanged();
    }
}

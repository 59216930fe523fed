/*
 * Builds the lobby standings list from several sources: finished tournament history, unclaimed
 * rewards, sit-and-go player entries, and the top finished game from the current daily and premium
 * tournaments. The fragment hands its backing list to a GroupableAdapter, which sorts items under
 * StandingsGroup headers and orders them by date. That adapter is wrapped in an animation adapter
 * whose notifyDataSetChanged first rebuilds the list, so every refresh (resume or bus event)
 * repopulates before redrawing. onRootCreated must run before onResume, because onResume uses
 * listAdapter, and the fragment listens to the bus only between resume and pause.
 */
package com.renvifen.core.lobby.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.cydero.adapper.SimpleAnimationAdapter;
import com.cydero.adapper.adapters.GroupableAdapter;
import com.cydero.adapper.impls.GroupComparatorImpl;
import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.lobby.manager.SpecialEventManager;
import com.renvifen.core.lobby.models.UnclaimedReward;
import com.renvifen.core.lobby.ui.views.LobbyEntryView;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.sitandgo.api.models.SitAndGoPlayerModel;
import com.renvifen.core.submenu.models.SpecialEventsListener;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.datasource.TournamentHistoryDto;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class StandingsFragment extends BaseFragment implements SpecialEventsListener {
    /**
     * The adapter is given this exact instance, so populateList empties and refills it in place;
     * assigning a new list here would leave the adapter showing stale data.
     */
    private List<Object> list = new ArrayList<>();
    private ListView listView;
    private BaseAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_standings_lobby, container, false);
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        listView = (ListView) root.findViewById(R.id.listView);
        listAdapter = createListAdapter(listView);
        listView.setAdapter(listAdapter);
    }

    /**
     * Rebuilds the shared list from scratch. It runs only from the wrapped adapter's
     * notifyDataSetChanged, so the list stays empty until the first notification in onResume.
     */
    private void populateList() {
        list.clear();
        list.addAll(SpecialEventManager.getInstance().getHistory());
        list.addAll(SpecialEventManager.getInstance().getUnclaimedRewards());
        list.addAll(SpecialEventManager.getInstance().getPlayerEntries());
        list.addAll(getTournamentSummaries());
    }

    /**
     * Returns at most two summaries: the highest player1 score among finished games in any current
     * daily tournament, then the same for premium tournaments. For each current tournament, every
     * summary from GameManager is filtered by tournament id, so the whole summary set is scanned
     * once per tournament.
     */
    private Collection<DiceGameSummary> getTournamentSummaries() {
        List<TournamentDto> list = Tournaments.getCurrentTournaments(Enums.TournamentType.DAILY);
        List<DiceGameSummary> dailySummaries = new ArrayList<>();
        for (final TournamentDto currentTournament : list)
            dailySummaries.addAll(FP.filter(new Predicate<DiceGameSummary>() {
                @Override
                public boolean apply(DiceGameSummary diceGameSummary) {
                    // The null check on currentTournament guards the getId call; each summary must
                    // be a finished tournament game belonging to that tournament.
                    return null != currentTournament && diceGameSummary.isTournament() && diceGameSummary.isGameOver() && diceGameSummary.getTournamentId().equals(currentTournament.getId());
                }
            }, GameManager.getSummaries()));
        Collections.sort(dailySummaries, new Comparator<DiceGameSummary>() {
            @Override
            public int compare(DiceGameSummary lhs, DiceGameSummary rhs) {
                // Sorts by descending player1 score; for scores 120 and 90, compare(120, 90)
                // returns 90 - 120 = -30, so 120 comes first.
                return rhs.getPlayer1Score() - lhs.getPlayer1Score();
            }
        });
        // The local list variable is reused for premium tournaments, and the loop and sort below
        // repeat the daily logic.
        list = Tournaments.getCurrentTournaments(Enums.TournamentType.PREMIUM);
        List<DiceGameSummary> premiumSummaries = new ArrayList<>();
        for (final TournamentDto currentTournament : list)
            premiumSummaries.addAll(FP.filter(new Predicate<DiceGameSummary>() {
                @Override
                public boolean apply(DiceGameSummary diceGameSummary) {
                    return null != currentTournament && diceGameSummary.isTournament() && diceGameSummary.isGameOver() && diceGameSummary.getTournamentId().equals(currentTournament.getId());
                }
            }, GameManager.getSummaries()));
        Collections.sort(premiumSummaries, new Comparator<DiceGameSummary>() {
            @Override
            public int compare(DiceGameSummary lhs, DiceGameSummary rhs) {
                return rhs.getPlayer1Score() - lhs.getPlayer1Score();
            }
        });
        // Only the first (highest-scoring) entry of each sorted list is kept, giving 0, 1 or 2
        // results with daily before premium.
        List<DiceGameSummary> summaries = new ArrayList<>();
        if (!dailySummaries.isEmpty()) {
            summaries.add(dailySummaries.get(0));
        }
        if (!premiumSummaries.isEmpty()) {
            summaries.add(premiumSummaries.get(0));
        }
        return summaries;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers before notifying, so update events posted after this point trigger another
        // refresh.
        Application.getEventBus().register(this);
        // Through the overridden adapter, this call repopulates the list as well as redrawing it.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Unregisters before calling super, so no bus event reaches the handlers while the
        // fragment is paused.
        Application.getEventBus().unregister(this);
        super.onPause();
    }

    /**
     * Composes three parts into the adapter: a row provider for items, a comparator that assigns
     * groups and orders items, and a header provider for groups.
     */
    private BaseAdapter createListAdapter(ListView listView) {
        final GroupableAdapter<Object, LobbyEntryView, StandingsGroup, View> gr = new GroupableAdapter<>(getActivity(),
                list,
                new ModelDrivenPopulatableProvider<Object, LobbyEntryView>() {
                    @Override
                    protected List<Integer> defineLayouts() {
                        return Collections.singletonList(R.layout.view_list_row_standings_entry);
                    }

                    @Override
                    public int getLayout(Object o) {
                        return R.layout.view_list_row_standings_entry;
                    }


                    @Override
                    protected void onPostRecycle(LobbyEntryView view, ViewGroup container, Object model) {
                        // Each recycled row gets this fragment as its event listener, so tapping
                        // event info reaches onShowEventInfo, and each row is switched to its
                        // standings display mode.
                        view.setSpecialEventListener(StandingsFragment.this);
                        view.setShowForStandings(true);
                        super.onPostRecycle(view, container, model);
                    }
                }, new GroupComparatorImpl<Object, StandingsGroup>() {
            @Override
            protected int groupCompare(StandingsGroup left, StandingsGroup right) {
                // StandingsGroup is an enum, so compareTo orders headers by declaration order:
                // rewards, entered, then finished.
                return left.compareTo(right);
            }

            @Override
            protected int itemCompare(Object left, Object right) {
                // Newest first, by tournament end date or sit-and-go entry date. Any other type,
                // or a null date, sorts after every dated item.
                Date leftDate = null, rightDate = null;
                if (left instanceof TournamentHistoryDto) {
                    leftDate = ((TournamentHistoryDto) left).getTournament().getEnd();
                } else if (left instanceof SitAndGoPlayerModel) {
                    leftDate = ((SitAndGoPlayerModel) left).getEntryDate();
                }
                if (right instanceof TournamentHistoryDto) {
                    rightDate = ((TournamentHistoryDto) right).getTournament().getEnd();
                } else if (right instanceof SitAndGoPlayerModel) {
                    rightDate = ((SitAndGoPlayerModel) right).getEntryDate();
                }
                // For example, a dated left and an undated right return -1, putting the dated item
                // first; two undated items return 0.
                if (null == leftDate || null == rightDate)
                    return null == leftDate ? (null == rightDate ? 0 : 1) : -1;
                // Negating the Date comparison reverses the natural order, so a later date sorts
                // ahead of an earlier one.
                return -leftDate.compareTo(rightDate);
            }

            @Override
            public StandingsGroup getGroup(Object o) {
                if (o instanceof TournamentHistoryDto) {
                    return StandingsGroup.finishedTournaments;
                } else if (o instanceof DiceGameSummary && ((DiceGameSummary) o).isTournament()) {
                    return StandingsGroup.enteredTournaments;
                } else if (o instanceof UnclaimedReward) {
                    return StandingsGroup.rewards;
                } else if (o instanceof SitAndGoPlayerModel) {
                    if (((SitAndGoPlayerModel) o).getStatus() == Enums.SitAndGoStatus.WAITINGFORPLAYERS) {
                        return StandingsGroup.enteredTournaments;
                    } else if (((SitAndGoPlayerModel) o).getStatus() == Enums.SitAndGoStatus.COMPLETED) {
                        return StandingsGroup.finishedTournaments;
                    }
                }
                return null;
            }
        }, new ModelDrivenViewProviderImpl<StandingsGroup, View>() {
            @Override
            protected List<Integer> defineLayouts() {
                return Collections.singletonList(R.layout.contact_alphabet_divider_center);
            }

            @Override
            public int getLayout(StandingsGroup standingsGroup) {
                return R.layout.contact_alphabet_divider_center;
            }

            // The header view shows the string resource of its group.
            @Override
            protected void onPostRecycle(View view, ViewGroup container, StandingsGroup model) {
                ((TextView) view.findViewById(R.id.headerText)).setText(model.resId);
            }

        });
        // Overriding notifyDataSetChanged means that every caller, including onResume and the bus
        // handlers, rebuilds the list before the adapter redraws.
        return new SimpleAnimationAdapter(gr) {
            @Override
            public void notifyDataSetChanged() {
                populateList();
                super.notifyDataSetChanged();
            }
        }.setListView(listView);
    }

    @Override
    public void onShowEventInfo(int eventId) {
        // Uses the class's canonical name as the dialog's fragment tag and shows it in the child
        // fragment manager.
        new EventInfoDialog().withEventId(eventId).show(getChildFragmentManager(), StandingsFragment.class.getCanonicalName());
    }

    /**
     * The event bus calls this on the main thread because of the onEventMainThread naming
     * convention, so touching the adapter here is done on the UI thread.
     */
    public void onEventMainThread(SpecialEventManager.ClaimableStateUpdatedEvent event) {
        listAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(SpecialEventManager.TournamentHistoryUpdatedEvent event) {
        listAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(SitAndGoManager.PlayerEntriesChangedEvent event) {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Declaration order sets the order of headers on screen, because groupCompare uses enum
     * compareTo; reordering these constants reorders the sections.
     */
    private enum StandingsGroup {
        rewards(R.string.rewards),
        enteredTournaments(R.string.entered_tournaments),
        finishedTournaments(R.string.completed_tournaments),
        ;

        public final int resId;

        StandingsGroup(int resId) {
            this.resId = resId;
        }
    }
}

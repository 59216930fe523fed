/*
 * Shows a tournament's leaderboard on top of the generic leaderboard fragment, and adds a list of
 * invitable players and an enter button. The tournament id arrives in the arguments bundle under
 * "tournament.id". onBundle passes it to setTournamentId, which clears the ranking, nearby and
 * invite lists and starts three requests through Tournaments. The entries request also carries
 * inviteListener, which fills inviteList, and createAdapter chains an adapter over that list onto
 * the base adapter. Subclasses supply the leaderboard type, and the enter button is shown only
 * when the fetched tournament is enterable.
 */
package com.renvifen.core.tournaments.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.adapper.adapters.ModelDrivenListAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.fragments.LeaderboardFragment;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.interfaces.TournamentGetListener;
import com.renvifen.core.tournaments.views.TournamentLeaderboardEntryView;
import com.renvifen.core.util.SafeToast;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class TournamentLeaderboardFragment extends LeaderboardFragment
{
    /**
     * Invite candidates shown through the chained invite adapter. The list is only refilled in
     * place or cleared, never reassigned, so the adapter built in createAdapter keeps pointing at
     * the live list.
     */
    protected List<LeaderboardEntry> inviteList = new ArrayList<>();

    protected String tournamentId;
    private TextView enterbutton;

    @Override protected void fetchNearbyEntries(LeaderboardType leaderboardType, LeaderboardListener aroundUserListener)
    {
        // Before a tournament id is set, no request is made and the listener is never called.
        if (tournamentId != null)
        {
            Tournaments.fetchNearbyLeaderboardEntries(tournamentId, leaderboardType, aroundUserListener);
        }
    }

    /**
     * Receives the invite candidates. The list is replaced only while the cached tournament is
     * enterable and the result is non-empty, so an empty result or a failure keeps the previous
     * invites on screen.
     */
    private LeaderboardListener inviteListener = new LeaderboardListener()
    {
        @Override public void onSuccess(List<LeaderboardEntry> fetchedList, long start, long end, int totalEntries)
        {
            TournamentDto dto = Tournaments.getDto(tournamentId);
            if (dto != null && dto.isEnterable() && !fetchedList.isEmpty())
            {
                inviteList.clear();
                inviteList.addAll(fetchedList);
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override public void onFailure()
        {
        }
    };

    @Override
    protected void fetchEntries(LeaderboardType leaderboardType, long start, long fetch_size, LeaderboardListener leaderboardListener)
    {
        if (tournamentId != null)
        {
            // inviteListener is passed into the same call as the page request; no other shown code
            // fills inviteList.
            Tournaments.fetchLeaderboardEntries(tournamentId, leaderboardType, start, fetch_size, leaderboardListener, inviteListener);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The button is only looked up here; its click listener is attached later in
        // onRootCreated.
        enterbutton = (TextView) root.findViewById(R.id.enterButton);
        return root;
    }

    @Override
    public int getLayout()
    {
        return R.layout.fragment_tournaments_leaderboard;
    }

    /**
     * Switches the board to a tournament. A null id is ignored, and the current id is ignored
     * unless force is true, so delivering the same bundle again does not clear and refetch the
     * board.
     */
    private void setTournamentId(String tournamentId, boolean force)
    {
        if (tournamentId != null)
        {
            if (!tournamentId.equals(this.tournamentId) || force)
            {
                this.tournamentId = tournamentId;

                // All three lists are cleared and the adapter is notified before the requests
                // start, so rows from the previous tournament are not shown while the new ones
                // load.
                list.clear();
                nearbyList.clear();
                inviteList.clear();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                fetchEntries(getLeaderboardType(), 1L, FETCH_SIZE, leaderboardListener);
                fetchNearbyEntries(getLeaderboardType(), aroundUserListener);
                // The tournament is fetched to decide the enter button: it is visible only for a
                // non-null, enterable result and hidden otherwise. On failure the button keeps its
                // current visibility.
                Tournaments.fetchTournament(tournamentId, new TournamentGetListener()
                {
                    @Override public void onReceive(TournamentDto tournament)
                    {
                        if (tournament != null && tournament.isEnterable())
                        {
                            enterbutton.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            enterbutton.setVisibility(View.GONE);
                        }
                    }

                    @Override public void onFailure()
                    {
                    }
                });
            }
        }
    }

    @Override
    protected void unregisterForEvents()
    {
        // intentionally empty
    }

    @Override
    protected void registerForEvents()
    {
        // intentionally empty
    }

    private View.OnClickListener enterButtonListener = new View.OnClickListener()
    {
        @Override public void onClick(View v)
        {
            Tournaments.enterTournament(tournamentId, getActivity(), Enums.StartContext.TournamentLeaderboards);

        }
    };

    @Override public void onRootCreated(View view, Bundle savedInstanceState)
    {
        super.onRootCreated(view, savedInstanceState);
        enterbutton.setOnClickListener(enterButtonListener);
    }

    @Override protected void onBundle(Bundle bundle, boolean fromLaunch, String action)
    {
        // A missing key gives null, which setTournamentId ignores, so the board stays as it was.
        String tournamentId = bundle.getString("tournament.id");
        setTournamentId(tournamentId, false);
        fb_context = Enums.FbConnectContext.FB_TOURNAMENT_EVENT_BOARD;
    }

    @Override
    protected void loadMore(long lastPosition)
    {
        super.loadMore(lastPosition);
    }

    @Override
    protected RecursiveAdapter<LeaderboardEntry> createAdapter()
    {
        // The base adapter is extended rather than replaced. The added list adapter holds the
        // inviteList instance itself, which is why that list is changed in place.
        RecursiveAdapter<LeaderboardEntry> adapter = super.createAdapter();
        adapter.addAdapter(new ModelDrivenListAdapter(getActivity(), inviteList, getInviteProvider()));
        return adapter;
    }

    /**
     * Every invite row uses the single tournament entry layout, so defineLayouts and getLayout
     * return the same id.
     */
    private ModelDrivenViewProvider<? super LeaderboardEntry, ? extends TournamentLeaderboardEntryView> getInviteProvider()
    {
        return new ModelDrivenViewProviderImpl<LeaderboardEntry, TournamentLeaderboardEntryView>()
        {
            @Override
            protected List<Integer> defineLayouts()
            {
                return Collections.singletonList(R.layout.view_list_row_tournament_leaderboardentry);
            }

            @Override
            public int getLayout(LeaderboardEntry user)
            {
                return R.layout.view_list_row_tournament_leaderboardentry;
            }

            // Binds the entry and a fresh invite listener on each recycle. The listener captures
            // this entry, so the invited flag is set on the row's current model.
            @Override
            protected void onPostRecycle(TournamentLeaderboardEntryView view, ViewGroup parent, final LeaderboardEntry leaderboardEntry)
            {
                view.setInvite(leaderboardEntry);
                view.setInviteListener(new TournamentLeaderboardEntryView.OnInviteListener()
                {
                    @Override
                    public void onInvite(long userId)
                    {
                        Tournaments.invite(tournamentId, userId);
                        // Flagging the entry locally also makes the buddies subclass skip it in
                        // its invite-all pass.
                        leaderboardEntry.setInvited(true);
                        SafeToast.show(R.string.fragment_invite_invitation_sent, Toast.LENGTH_SHORT);
                    }
                });
            }
        };
    }

    /**
     * Stores the id under the key that onBundle reads, and returns this so that a new instance can
     * be created and configured in one expression, as the tabbed fragment does.
     */
    public TournamentLeaderboardFragment withTournamentId(String id)
    {
        Bundle bundle = new Bundle();
        bundle.putString("tournament.id", id);
        setArguments(bundle);
        return this;
    }

    @Override
    protected int getEntryLayout()
    {
        return R.layout.view_list_row_tournament_leaderboardentry;
    }
}

/*
 * Shows the Sit and Go leaderboard for one room, with a button to enter that room's tier again.
 * Subclasses choose the leaderboard type. onBundle reads the room and tier ids written by
 * withSngRoomId and passes the room to setSngRoomId. That method resets the shown lists, starts
 * both fetches through SitAndGoManager and sets up the enter button from the tier's model.
 * createAdapter appends a row adapter for inviteList after the base adapter's rows.
 */
package com.renvifen.core.sitandgo.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cydero.adapper.adapters.ModelDrivenListAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.fragments.LeaderboardFragment;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.tournaments.views.TournamentLeaderboardEntryView;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.widgets.CostButton;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SngTournamentLeaderboardFragment extends LeaderboardFragment {


    /**
     * Page size for the first fetch in setSngRoomId; it is protected and not final, so a subclass
     * can change it.
     */
    protected int SNG_FETCH_SIZE = 30;

    /**
     * Null until onBundle supplies a room, and while it is null both fetch methods return without
     * sending a request.
     */
    protected String sngRoomId;
    /**
     * Used to look up the entry cost and to start a new game; it is not used to gate either fetch.
     */
    protected int sngTierId;

    /**
     * Rows shown by the extra adapter that createAdapter appends after the base leaderboard rows.
     */
    protected List<LeaderboardEntry> inviteList = new ArrayList<LeaderboardEntry>();

    @Override
    protected void fetchNearbyEntries(LeaderboardType leaderboardType, LeaderboardListener aroundUserListener) {
        // With no room yet, no request is made, so aroundUserListener is not called from here.
        if (sngRoomId != null) {
            SitAndGoManager.fetchNearbyLeaderboardEntries(sngRoomId, leaderboardType, aroundUserListener);
        }
    }

    @Override
    protected void fetchEntries(LeaderboardType leaderboardType, long offset, long fetch_size, LeaderboardListener leaderboardListener) {
        if (sngRoomId != null) {
            SitAndGoManager.fetchLeaderBoardEntries(sngRoomId, leaderboardType, offset, fetch_size, leaderboardListener);
        }
    }

    /**
     * Assigned in onCreateView; setSngRoomId and onRootCreated both dereference it, so they need
     * the view to exist first.
     */
    private CostButton enterbutton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        enterbutton = (CostButton)root.findViewById(R.id.enterButton);
        return root;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_tournaments_leaderboard;
    }

    @Override
    protected void unregisterForEvents() {
    }

    @Override
    protected void registerForEvents() {
    }

    /**
     * Ignores a null room and the room already shown; only a real change clears the lists and
     * fetches again.
     */
    private void setSngRoomId(String sngRoomId) {
        if (sngRoomId == null) {
            return;
        }

        if (sngRoomId.equals(this.sngRoomId)) {
            return;
        }

        this.sngRoomId = sngRoomId;
        // Both lists are cleared and the adapter notified before fetching, so rows from the
        // previous room disappear before results for the new room arrive.
        this.list.clear();
        this.nearbyList.clear();

        if (this.adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Fetches the first page starting at offset 1, with SNG_FETCH_SIZE (30) entries, plus the
        // entries near the user.
        fetchEntries(getLeaderboardType(), 1, SNG_FETCH_SIZE, leaderboardListener);
        fetchNearbyEntries(getLeaderboardType(), aroundUserListener);

        // The button is shown only when the manager has a model for sngTierId; the cost and
        // commodity key come from that model's next entry.
        if (SitAndGoManager.getInstance().getModelForTierId(sngTierId) != null) {
            enterbutton.setVisibility(View.VISIBLE);
            int entryCost = SitAndGoManager.getInstance().getModelForTierId(sngTierId).getNextEntryCommodityQuantity();
            CommodityKey entryKey = SitAndGoManager.getInstance().getModelForTierId(sngTierId).getNextEntryCommodityKey();
            enterbutton.setCost(R.string.sng_enter_again, entryKey, entryCost, false);
            // The pixel dimension is truncated to an int and then divided by the display density,
            // so 48.6 px at density 2.0 gives 24.
            enterbutton.setTextSize((int) Res.getDimension(R.dimen.enter_button_font_size) / Res.getDisplayMetrics().density);
        } else {
            enterbutton.setVisibility(View.GONE);
        }
        // headerButton is inherited and gets the same pixel-to-density conversion as the enter
        // button.
        headerButton.setTextSize((int) Res.getDimension(R.dimen.header_button_font_size) / Res.getDisplayMetrics().density);
    }

    @Override
    public void onRootCreated(View view, Bundle savedInstanceState) {
        super.onRootCreated(view, savedInstanceState);
        // The click listener is attached here rather than in onCreateView; it relies on
        // enterbutton having been found there.
        enterbutton.setOnClickListener(enterButtonListener);
    }

    @Override
    protected void onBundle(Bundle bundle, boolean fromLaunch, String action) {
        // These keys match the ones written by withSngRoomId.
        String sndRoomId = bundle.getString("sng.roomId");
        sngTierId = bundle.getInt("sng.tierID");
        setSngRoomId(sndRoomId);
        fb_context = Enums.FbConnectContext.FB_TOURNAMENT_EVENT_BOARD;
    }

    @Override
    protected RecursiveAdapter<LeaderboardEntry> createAdapter() {
        RecursiveAdapter<LeaderboardEntry> adapter = super.createAdapter();
        // Invite rows are rendered after the base adapter's rows, using the tournament entry row
        // view.
        adapter.addAdapter(new ModelDrivenListAdapter<LeaderboardEntry, TournamentLeaderboardEntryView>(getActivity(), inviteList, getInviteProvider()));
        return adapter;
    }

    private ModelDrivenViewProvider<? super LeaderboardEntry, ? extends TournamentLeaderboardEntryView> getInviteProvider() {
        return new ModelDrivenViewProviderImpl<LeaderboardEntry, TournamentLeaderboardEntryView>() {

            @Override
            protected List<Integer> defineLayouts() {
                return Collections.singletonList(R.layout.view_list_row_tournament_leaderboardentry);
            }

            @Override
            public int getLayout(LeaderboardEntry user) {
                return R.layout.view_list_row_tournament_leaderboardentry;
            }

            @Override
            protected void onPostRecycle(final TournamentLeaderboardEntryView view, ViewGroup parent, final LeaderboardEntry leaderboardEntry) {
                // Binds the entry in invite mode; the listener below closes over this same entry
                // object.
                view.setInvite(leaderboardEntry);
                view.setInviteListener(new TournamentLeaderboardEntryView.OnInviteListener() {
                    @Override
                    public void onInvite(long user_id) {
                        // Sets the flag on the model entry itself, so later bindings of this entry
                        // through setInvite see it as invited.
                        leaderboardEntry.setInvited(true);
                        SafeToast.show(R.string.fragment_invite_invitation_sent, Toast.LENGTH_SHORT);
                    }
                });
            }
        };
    }

    @Override
    protected int getEntryLayout() {
        return R.layout.view_list_row_tournament_leaderboardentry;
    }


    private View.OnClickListener enterButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The room id only gates the click; the game is started by tier id from the standings
            // context.
            if (sngRoomId != null) {
                SitAndGoManager.getInstance().startSitAndGoGame(getActivity(),sngTierId, Enums.StartContext.SitAndGoStandings, true);
            }
        }
    };

    /**
     * Stores the ids under the keys onBundle reads, replaces any existing arguments, and returns
     * this so it can be chained after construction.
     */
    public SngTournamentLeaderboardFragment withSngRoomId(String sndRoomId, int tierID) {
        Bundle bundle = new Bundle();
        bundle.putString("sng.roomId", sndRoomId);
        bundle.putInt("sng.tierID", tierID);
        setArguments(bundle);

        return this;
    }

}

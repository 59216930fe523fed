/*
 * One leaderboard tab, made of a list of entries, a view-leaders button and a re-enter button.
 * onFinishInflate looks up the child views and attaches the click and scroll listeners.
 * setTournament and then setType must follow, because setType builds a global or buddy adapter,
 * hands it the stored tournament and calls update. The scroll listener records the visible row
 * range, which both the icon switch and the view-leaders click compare with the adapter's user
 * position. Enter and invite actions are forwarded to listeners supplied by the owning fragment.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renvifen.core.R;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;

public class LeaderboardListView extends LinearLayout {

    private LeaderboardBaseAdapter adapter;
    private ListView listView;
    private TournamentDto tournament;
    private ImageButton viewLeader;
    private ImageButton reenter;
    private LeaderboardsFragment.EnterTournamentListener enterTournamentListener;
    private LeaderboardsFragment.InviteBuddyListener inviteBuddyListener;

    /**
     * These hold the first visible row and the row just after the last visible one, refreshed on
     * every scroll callback. Both are 0 until the list first reports a scroll.
     */
    private int visibleItemStart = 0;
    private int visibleItemEnd = 0;
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            visibleItemStart = firstVisibleItem;
            visibleItemEnd = firstVisibleItem + visibleItemCount;

            // Scroll callbacks can arrive before setType has created an adapter, so the icon only
            // switches once one exists.
            if (adapter != null) {
                int userPosition = adapter.getUserPosition();
                if (visibleItemStart <= userPosition && userPosition >= visibleItemEnd) {
                    viewLeader.setImageResource(R.drawable.leaderboard_button_my_ranking_states);
                } else {
                    viewLeader.setImageResource(R.drawable.leaderboard_button_top_leaders_states);
                }
            }
        }
    };

    /**
     * Only the global adapter receives this listener. When loading finishes, it scrolls to four
     * rows past the user's row; for example, a user at row 10 scrolls the list toward row 14. A
     * position of -1 leaves the list where it is.
     */
    private OnLoadListener loadListener = new OnLoadListener() {
        @Override
        public void onLoad() {
            int userPosition = adapter.getUserPosition();
            if (userPosition != -1) {
                listView.smoothScrollToPosition(userPosition + 4);
            }
        }
    };

    /**
     * This reads the adapter directly, so it relies on setType having run. It scrolls either five
     * rows past the user's row or back to row 0, depending on the recorded visible range.
     */
    private View.OnClickListener viewLeaderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int userPosition = adapter.getUserPosition();
            if (visibleItemStart <= userPosition && userPosition >= visibleItemEnd) {
                listView.smoothScrollToPosition(userPosition + 5);
            } else {
                listView.smoothScrollToPosition(0);
            }
        }
    };

    private View.OnClickListener reenterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (enterTournamentListener != null) {
                enterTournamentListener.onEnterCurrentTournament();
            }
        }
    };

    public LeaderboardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnterTournamentListener(LeaderboardsFragment.EnterTournamentListener enterTournamentListener) {
        this.enterTournamentListener = enterTournamentListener;
    }

    public void setInviteBuddyListener(LeaderboardsFragment.InviteBuddyListener inviteBuddyListener) {
        this.inviteBuddyListener = inviteBuddyListener;
    }

    /**
     * Must run before setType, which passes this stored tournament to the adapter. It only ever
     * disables re-enter, so a later enterable tournament leaves the button disabled.
     */
    public void setTournament(TournamentDto tournament) {
        this.tournament = tournament;
        if (!tournament.isEnterable()) {
            reenter.setEnabled(false);
        }
    }

    public void setType(TournamentController.LeaderboardType type) {
        if (type == TournamentController.LeaderboardType.GLOBAL) {
            // Global boards get the load listener so the list can move to the user's row once
            // loading ends.
            adapter = new GlobalLeaderboardAdapter(LayoutInflater.from(getContext()));
            adapter.setLoadListener(loadListener);
        } else {
            // Buddy boards disable the view-leaders button and pass on the invite listener.
            // setInviteBuddyListener must therefore be called before setType, or the buddy rows
            // get whatever listener was stored at that moment.
            adapter = new BuddyLeaderboardAdapter(LayoutInflater.from(getContext()));
            viewLeader.setEnabled(false);
            ((BuddyLeaderboardAdapter) adapter).setInviteBuddyListener(inviteBuddyListener);
        }
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        // The tournament is handed over after the adapter is attached to the list, and update is
        // called last.
        adapter.setTournament(tournament);
        adapter.update();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewLeader = (ImageButton) findViewById(R.id.viewLeaders);
        reenter = (ImageButton) findViewById(R.id.reenter);
        listView = (ListView) findViewById(R.id.listView);
        // In the layout editor the views are looked up, but no listeners are attached.
        if (!isInEditMode()) {
            reenter.setOnClickListener(reenterListener);
            viewLeader.setOnClickListener(viewLeaderListener);
            listView.setOnScrollListener(scrollListener);
        }
    }

    protected boolean isUserVisible() {
        int pos = adapter.getUserPosition();
        return visibleItemStart <= pos && pos <= visibleItemEnd;
    }

    public interface OnLoadListener {
        public void onLoad();
    }

}

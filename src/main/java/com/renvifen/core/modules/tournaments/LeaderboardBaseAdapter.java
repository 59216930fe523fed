/*
 * Holds what every tournament leaderboard list shares: the tournament, loaded entries, standings,
 * the user's position and the inflater. Its default adapter behavior shows each entry as a player
 * row, or a single placeholder row when there are none. Subclasses fill entries in update and add
 * their own row types beside the two defined here.
 */
package com.renvifen.core.modules.tournaments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvifen.core.R;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.modules.tournaments.datasource.StandingsDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;

import java.util.ArrayList;
import java.util.List;

abstract public class LeaderboardBaseAdapter extends BaseAdapter {
    protected static final int TYPE_NO_ENTRIES = 0;
    protected static final int TYPE_ENTRY = 1;

    protected TournamentDto tournament;
    /**
     * Row of the current user for getUserPosition; it stays 0 unless a subclass sets it.
     */
    protected int userPosition = 0;
    protected StandingsDto standings;
    protected List<LeaderboardEntry> entries = new ArrayList<LeaderboardEntry>();
    protected LayoutInflater inflater;
    /**
     * Each adapter takes the shared TournamentController instance when it is built.
     */
    protected TournamentController controller = TournamentController.getInstance();
    /**
     * Read by the placeholder row to choose between a spinner and the no-entries message.
     */
    protected boolean isLoading = false;
    protected LeaderboardListView.OnLoadListener loadListener;

    public LeaderboardBaseAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setTournament(TournamentDto tournament) {
        this.tournament = tournament;
    }

    public int getUserPosition() {
        return userPosition;
    }

    public void setLoadListener(LeaderboardListView.OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /* Adapter stuff. */
    @Override
    public int getCount() {
        // An empty list still yields one row so that the placeholder can be shown.
        return entries.size() == 0 ? 1 : entries.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Handle no entries case here and return
        if (entries.size() == 0) {
            return TYPE_NO_ENTRIES;
        }

        // Otherwise, it's just a normal entry
        return TYPE_ENTRY;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;

        switch (getItemViewType(position)) {
            /* No entry has been played yet. Initial state of a leaderboard. */
            case TYPE_NO_ENTRIES:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.tournaments_leaderboards_no_current_entries, null);
                }
                // While update is running the spinner shows; afterwards an empty result shows the
                // no-entries message.
                if (isLoading) {
                    convertView.findViewById(R.id.spinner).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.noEntries).setVisibility(View.GONE);
                }
                else {
                    convertView.findViewById(R.id.spinner).setVisibility(View.GONE);
                    convertView.findViewById(R.id.noEntries).setVisibility(View.VISIBLE);
                }
                result = convertView;
                break;

            /* Fill out a regular leaderboard entry */
            case TYPE_ENTRY:
            default:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.tournaments_leaderboard_player, null);
                }

                LeaderboardEntryView eView = (LeaderboardEntryView) convertView;
                // Position maps straight to entries here, so a subclass with extra rows shifts it
                // before calling this method.
                eView.setModel(standings, entries.get(position));

                result = convertView;
                break;
        }

        return result;
    }

    /**
     * Starts loading this adapter's data; the subclasses set isLoading and refill entries when the
     * controller answers.
     */
    public abstract void update();
}

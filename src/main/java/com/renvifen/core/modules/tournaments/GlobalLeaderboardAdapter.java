/*
 * Shows a tournament's global leaderboard, which can hold entries from separate rank ranges, with
 * a load-more row between them and another at the end. update replaces entries with the first
 * page. Either load-more row asks the controller for entries after a known rank, and
 * wrapLoadMoreListener merges the reply, sorts it and recomputes the gap. findGap and findUser run
 * after each change to entries, because getCount, getItemViewType and getView read gap to insert
 * the middle row and shift indices, and getUserPosition reports findUser's result.
 */
package com.renvifen.core.modules.tournaments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.R;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardsGetResponse;
import com.renvifen.core.util.Preferences;

import java.util.Collections;

public class GlobalLeaderboardAdapter extends LeaderboardBaseAdapter {

    private static final int TYPE_LOAD_MORE = 2;
    private static final int TYPE_LOAD_MORE_GAP = 3;

    /**
     * Index in entries of the first entry whose rank does not follow the rank before it; 0 means
     * no gap.
     */
    private long gap = 0L;

    private View.OnClickListener loadMoreEndListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long rank = entries.get(entries.size() - 1).getRank();
            controller.getTournamentLeaderboardGlobal(tournament, rank, null, wrapLoadMoreListener(v));
        }
    };

    private View.OnClickListener loadMoreGapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Takes the rank just before the break, so the reply fills the missing range. Example:
            // ranks 1, 2, 3, 50 give gap 3 and a request after rank 3.
            long rank = entries.get((int)gap - 1).getRank();
            controller.getTournamentLeaderboardGlobal(tournament, rank, null, wrapLoadMoreListener(v));
        }
    };

    public GlobalLeaderboardAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    private void findGap() {
        gap = 0L;
        long lastRank = 0L;
        for (int i = 0; i < entries.size(); i++) {
            LeaderboardEntry entry = entries.get(i);
            // Ranks must run 1, 2, 3 and so on, and the first break ends the scan. If the first
            // entry's rank is not 1, the index is 0, which isGap reads as no gap.
            if (entry.getRank() - lastRank != 1L) {
                gap = i;
                return;
            }
            lastRank = entry.getRank();
        }
    }

    private void findUser() {
        long uid = Preferences.getInstance().getUserId();
        for (int i = 0; i < entries.size(); i++) {
            LeaderboardEntry entry = entries.get(i);
            if (entry.getUserId() == uid) {
                // userPosition is an index in entries, not a row position, so the gap row is not
                // counted.
                userPosition = i;
                return;
            }
        }
        userPosition = -1; // not in visible list
    }

    private boolean isGap() {
        return gap != 0L;
    }

    @Override
    public void update() {
        isLoading = true;
        controller.getTournamentLeaderboardGlobal(tournament, null, null, new TournamentController.LeaderboardsListener() {
            @Override
            public void onReceive(LeaderboardsGetResponse leaderboard) {
                // A refresh replaces every page that the load-more rows had added.
                entries = leaderboard.getLeaderboard();
                standings = leaderboard.getStandings();
                findGap();
                notifyDataSetChanged();
                findUser();
                // The load listener runs after findUser, so it can read the new user position.
                if (loadListener != null) loadListener.onLoad();
                isLoading = false;
            }
        });
    }

    @Override
    public int getCount() {
        int adjustedNumberOfFriends = entries.size();

        // No entries yet: only the placeholder row is shown.
        if (adjustedNumberOfFriends == 0) {
            return super.getCount();
        }

        // Adds one row for the load-more at the end and one more for the gap row. Example: ranks
        // 1, 2, 3, 50, 51 give 5 + 1 + 1 = 7 rows.
        adjustedNumberOfFriends++;

        if (isGap()) {
            adjustedNumberOfFriends++;
        }

        return adjustedNumberOfFriends;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        // The position != 0 checks stop an empty list, where entries.size() is 0, from turning the
        // placeholder row into a load-more row. In the 7-row example, row 3 is the gap row and row
        // 6 the end row.
        if (position != 0 && isGap() && gap == position) {
            type = TYPE_LOAD_MORE_GAP;
        } else if (((!isGap() && position == entries.size()) || (isGap() && position == entries.size() + 1)) && position != 0) {
            type = TYPE_LOAD_MORE;
        } else {
            type = super.getItemViewType(position);
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;

        switch (getItemViewType(position)) {
            case LeaderboardBaseAdapter.TYPE_ENTRY:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.tournaments_leaderboard_player, null);
                }

                LeaderboardEntryView eView = (LeaderboardEntryView) convertView;
                int adjustedPosition = position;
                // Rows after the gap row sit one past their entry: in the 7-row example, row 4
                // shows entries.get(3).
                if (isGap() && position > gap) {
                    adjustedPosition--;
                }
                eView.setModel(standings, entries.get(adjustedPosition));

                result = convertView;
                break;

            case TYPE_LOAD_MORE:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.tournaments_leaderboards_load_more, null);
                }
                convertView.setOnClickListener(loadMoreEndListener);
                result = convertView;
                break;

            case TYPE_LOAD_MORE_GAP:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.tournaments_leaderboards_load_more, null);
                }
                convertView.setOnClickListener(loadMoreGapListener);
                result = convertView;
                break;

            default:
                result = super.getView(position, convertView, parent);
        }

        return result;
    }

    private void showSpinner(View view) {
        view.findViewById(R.id.spinner).setVisibility(View.VISIBLE);
        view.findViewById(R.id.loadMore).setVisibility(View.GONE);
    }

    private void hideSpinner(View view) {
        view.findViewById(R.id.spinner).setVisibility(View.GONE);
        view.findViewById(R.id.loadMore).setVisibility(View.VISIBLE);
    }

    private TournamentController.LeaderboardsListener wrapLoadMoreListener(View view) {
        final View v = view;
        // The spinner replaces the load-more label as soon as the request is built, that is on the
        // tap, and the reply restores the label.
        showSpinner(v);
        return new TournamentController.LeaderboardsListener() {
            @Override
            public void onReceive(LeaderboardsGetResponse leaderboard) {
                for (LeaderboardEntry entry : leaderboard.getLeaderboard()) {
                    // contains compares by equals, so entries already loaded are not added twice;
                    // the sort then puts the merged pages back in order before findGap runs.
                    if (!entries.contains(entry)) {
                        entries.add(entry);
                    }
                }
                Collections.sort(entries);
                findGap();
                hideSpinner(v);
                notifyDataSetChanged();
                findUser();
            }
        };
    }
}

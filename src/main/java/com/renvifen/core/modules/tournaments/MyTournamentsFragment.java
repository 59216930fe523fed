/*
 * Lists the player's past tournaments, and each row opens that tournament's leaderboard. The
 * fragment logs an analytics event when its view is created and then installs a HistoryAdapter.
 * The adapter's constructor requests the history from the tournament controller behind a spinner,
 * and when the result arrives it swaps in the list and refreshes. While the history is empty, the
 * adapter shows a single placeholder row instead.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.datasource.TournamentHistoryDto;
import com.renvifen.core.util.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class MyTournamentsFragment extends BaseFragment {

    private ListView historyListView;
    private HistoryAdapter adapter;


    @Override
    public void onNewIntent(Intent intent) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Application.getAnalytics().log(Analytics.TOURNAMENT_standings_history);
        View root = inflater.inflate(R.layout.tournaments_my_tournaments_fragment, null, false);
        historyListView = (ListView) root.findViewById(R.id.history);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new HistoryAdapter(LayoutInflater.from(getActivity()));
        historyListView.setAdapter(adapter);
    }

    /**
     * Two row kinds are declared so that ListView recycling keeps placeholder views and tournament
     * rows apart.
     */
    private class HistoryAdapter extends BaseAdapter {

        private static final int VIEW_TOURNAMENT = 0;
        private static final int VIEW_EMPTY = 1;
        private LayoutInflater inflater;
        private List<TournamentHistoryDto> history = new ArrayList<TournamentHistoryDto>();

        public HistoryAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // The request starts as soon as the adapter is built, before it is attached to the
            // list.
            getHistory();
        }

        private void getHistory() {
            showSpinner();
            TournamentController.getInstance().getTournamentHistory(new TournamentController.TournamentHistoryListener() {
                @Override
                public void onReceive(List<TournamentHistoryDto> tournaments) {
                    hideSpinner();
                    // The list is replaced rather than appended to, so the rows show only the
                    // latest response.
                    history = tournaments;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            // An empty history still reports one row so the placeholder has a position. For
            // example, three entries give 3 and none give 1.
            return history.size() != 0 ? history.size() : 1;
        }

        @Override
        public Object getItem(int position) {
            return history.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether the history is empty, so all rows are the same kind
            // at any one time.
            return history.size() == 0 ? VIEW_EMPTY : VIEW_TOURNAMENT;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case VIEW_TOURNAMENT:
                    // A recycled view is reused as it is, since the view types keep the kinds
                    // apart. The model and listener are set again on every bind.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.tournaments_my_tournaments_game, null);
                    }
                    TournamentHistoryItemView view = (TournamentHistoryItemView) convertView;
                    view.setModel(history.get(position));
                    view.setViewLeaderboardListener(viewLeaderboardListener);
                    break;
                case VIEW_EMPTY:
                    convertView = convertView == null ? inflater.inflate(R.layout.tournaments_my_tournaments_empty, null) : convertView;
                    break;
            }
            return convertView;
        }

        /**
         * Opens the leaderboard screen with the tournament.id extra, which LeaderboardsFragment
         * reads to fetch that tournament remotely.
         */
        private ViewLeaderboardListener viewLeaderboardListener = new ViewLeaderboardListener() {
            @Override
            public void view(String id) {
                Intents.Builder leaderboardIntent = new Intents.Builder("leaderboards.VIEW");
                leaderboardIntent.add("tournament.id", id);
                startActivity(leaderboardIntent.toIntent());
            }
        };

    }

    public interface ViewLeaderboardListener {
        public void view(String id);
    }

}

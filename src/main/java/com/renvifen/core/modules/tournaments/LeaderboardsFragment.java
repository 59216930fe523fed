/*
 * Shows a tournament's global and friends-and-buddies leaderboards in two tabs, with a title and
 * an invite-more bar that appears only on the buddies tab. onCreateView caches the title, tab host
 * and invite bar. onViewCreated builds the tabs and wires both list views to the shared enter and
 * invite listeners. It then picks the tournament: the controller's current one when the activity
 * intent lacks a tournament.id extra, otherwise one fetched remotely behind a spinner.
 * setupTournament hands the tournament to both lists before setting their types, the order
 * LeaderboardListView needs.
 */
package com.renvifen.core.modules.tournaments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardsFragment extends BaseFragment {
    /**
     * These are the tab tags. The change listener compares a tab id against the buddies tag,
     * ignoring case, to toggle the invite bar.
     */
    static final String GLOBAL_TAB_ID = "Global Leaderboard";
    static final String FRIENDS_AND_BUDDIES_TAB_ID = "Friends and Buddies";

    private TabHost tabHost;
    private TextView title;
    private LeaderboardListView globalListView;
    private LeaderboardListView buddyListView;
    private View inviteMoreLayout;

    private TournamentController controller = TournamentController.getInstance();
    /**
     * Taken from the controller when the fragment is constructed. onNewIntent or onViewCreated may
     * replace it before the lists are set up.
     */
    private TournamentDto tournament = controller.getCurrentTournament();

    private View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the invite screen with RESULT_FIRST_USER under the return.action extra,
            // started from the clicked view's context.
            Intents.Builder builder = new Intents.Builder("invite.VIEW");
            builder.add("return.action", Activity.RESULT_FIRST_USER);
            v.getContext().startActivity(builder.toIntent());
        }
    };

    private EnterTournamentListener enterTournamentListener = new EnterTournamentListener() {
        @Override
        public void onEnterCurrentTournament() {
            Application.getAnalytics().log(Analytics.TOURNAMENT_leaders_enter);
            // Both tabs share this listener, so entering from either tab logs the same event and
            // enters with the leaderboards start context.
            controller.enterTournament(getActivity(), Enums.StartContext.TournamentLeaderboards);
        }
    };

    private InviteBuddyListener inviteBuddyListener = new InviteBuddyListener() {
        @Override
        public void invite(long buddyId) {
            // The single-id form wraps the id in a one-element list, so both forms reach the
            // controller through the same call.
            ArrayList<Long> list = new ArrayList<Long>();
            list.add(buddyId);
            invite(list);
        }

        @Override
        public void invite(List<Long> buddyIds) {

            // The invite uses whichever tournament is stored at the moment of the click.
            controller.invite(tournament.getId(), buddyIds, buddyListView.getChildCount());
        }
    };

    @Override
    public void onNewIntent(Intent intent) {
        // This only replaces the stored tournament; the lists shown are not set up again here.
        if (intent.hasExtra("tournament.id")) {
            tournament = controller.getTournamentById(intent.getStringExtra("tournament.id"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tournaments_leaderboards_fragment, null);
        tabHost = (TabHost) root.findViewById(R.id.tabHost);
        title = (TextView) root.findViewById(R.id.title);
        inviteMoreLayout = root.findViewById(R.id.leaderboard_invite_more);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A TabHost taken from an inflated layout needs setup before tabs can be added to it.
        tabHost.setup();

        TabHost.TabSpec global = tabHost.newTabSpec(GLOBAL_TAB_ID);
        global.setIndicator(createTabView(getString(R.string.tournament_global_tournament)));
        global.setContent(R.id.globalTab);

        TabHost.TabSpec buddies = tabHost.newTabSpec(FRIENDS_AND_BUDDIES_TAB_ID);
        buddies.setIndicator(createTabView(getString(R.string.tournament_friends_and_buddies)));
        buddies.setContent(R.id.buddyTab);

        tabHost.addTab(global);
        tabHost.addTab(buddies);
        // The listener is registered after both tabs are added, so adding them neither toggles the
        // invite bar nor logs the buddies event; the bar's first state comes from the layout.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equalsIgnoreCase(FRIENDS_AND_BUDDIES_TAB_ID)) {
                    inviteMoreLayout.setVisibility(View.VISIBLE);
                    Application.getAnalytics().log(Analytics.TOURNAMENT_leaders_friends);
                } else {
                    inviteMoreLayout.setVisibility(View.GONE);
                }
            }
        });

        globalListView = (LeaderboardListView) view.findViewById(R.id.globalTab);
        buddyListView = (LeaderboardListView) view.findViewById(R.id.buddyTab);
        globalListView.setEnterTournamentListener(enterTournamentListener);
        buddyListView.setEnterTournamentListener(enterTournamentListener);
        // Only the buddy list gets the invite listener. It must be set before setupTournament
        // calls setType, which passes it on to the buddy adapter.
        buddyListView.setInviteBuddyListener(inviteBuddyListener);

        View inviteButtonBottom = inviteMoreLayout.findViewById(R.id.leaderboard_invite_button_bottom);
        inviteButtonBottom.setOnClickListener(inviteClickListener);

        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            // Without a tournament.id extra, the current tournament is set up at once with no
            // network wait.
            if (!intent.hasExtra("tournament.id")) {
                tournament = controller.getCurrentTournament();
                setupTournament();
            } else {
                showSpinner();
                controller.getRemoteTournamentById(intent.getStringExtra("tournament.id"), new TournamentController.TournamentGetListener() {
                    @Override
                    public void onReceive(TournamentDto remoteTournament) {
                        hideSpinner();
                        if (remoteTournament == null) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Error loading tournament!", Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        } else {
                            tournament = remoteTournament;
                            setupTournament();
                        }
                    }
                });
            }
        }
    }

    /**
     * The tournament must be set on each list before setType, because setType passes the stored
     * tournament to the new adapter and then updates it.
     */
    private void setupTournament() {
        title.setText(tournament.getName());
        globalListView.setTournament(tournament);
        buddyListView.setTournament(tournament);
        globalListView.setType(TournamentController.LeaderboardType.GLOBAL);
        buddyListView.setType(TournamentController.LeaderboardType.BUDDY);
    }

    /**
     * Each tab label is a separately inflated view with only its title text set.
     */
    private View createTabView(String title) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View root = inflater.inflate(R.layout.tournaments_leaderboards_tab, null, false);

        TextView nameTextView = (TextView) root.findViewById(R.id.title);
        nameTextView.setText(title);

        return root;
    }

    public interface InviteBuddyListener {
        public void invite(long buddyId);

        public void invite(List<Long> buddyIds);
    }

    public interface EnterTournamentListener {
        public void onEnterCurrentTournament();
    }

}

/*
 * Shows the home game list in a pull-to-refresh list backed by a GameListAdapter, and updates that
 * adapter on resume, on a pull gesture and on push events. One flag links the pull gesture to the
 * adapter's completion callback, so the refresh indicator is closed only for updates the user
 * pulled for. onNewIntent turns push extras into prompts: a friend-join push opens a game-create
 * prompt, and a tournament-invite push asks whether to enter. The adapter is created in
 * onViewCreated, and the later callbacks use it.
 */
package com.renvifen.core.modules.home.gamelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.game.GameCreatePrompt;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.push.NotificationController;
import com.renvifen.core.util.analytics.Analytics;
import com.woozzu.android.widget.RefreshableListView;

public class GameListFragment extends BaseFragment {
    @SuppressWarnings("unused")
	private static final String TAG = GameListFragment.class.getCanonicalName();

    private GameListAdapter adapter;
    private RefreshableListView listView;

    /**
     * Set only by the pull gesture and cleared on every completed update, so an update started by
     * resume or a push never calls completeRefreshing.
     */
    private boolean isUpdateViaPullToRefresh = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Application.getAnalytics().log(Analytics.MENU_show);
        listView = (RefreshableListView) view.findViewById(R.id.gameList);
        adapter = new GameListAdapter((BaseActivity) getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshableListView listView) {
                isUpdateViaPullToRefresh = true;
                adapter.update();
            }
        });
        // Runs after any adapter update. The flag is reset either way, so a later update that
        // wasn't pulled for leaves the list's refresh state alone.
        adapter.setOnUpdateCompleteListener(new GameListAdapter.OnUpdateCompleteListener() {
            @Override
            public void onUpdateComplete() {
                if (isUpdateViaPullToRefresh)
                    GameListFragment.this.listView.completeRefreshing();
                GameListFragment.this.isUpdateViaPullToRefresh = false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_gamelist_fragment, container, false);
    }

    @Override
    public void onAction(String type, Bundle data) {
        // An inventory change only redraws the currency count, while a new message or turn fetches
        // the list again. Every action type is still passed to the base class afterwards.
        if("com.renvifen.core.inventory.INVENTORY_CHANGE_EVENT".equals(type)) {
            adapter.setCurrencyCount();
        } else if ("com.renvifen.core.push.NEW_MESSAGE".equals(type) || "com.renvifen.core.push.NEW_TURN".equals(type)) {
            adapter.update();
        }
        super.onAction(type, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pending notifications are cleared and the adapter resumed, then an update runs, so
        // coming back to this screen always reloads the list.
        NotificationController.clearNotifications();
        adapter.onResume();
        adapter.update();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with adapter.onResume in onResume.
        adapter.onPause();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // The friend-join prompt needs both a non-zero sender id and a sender name. Because 0 is
        // the default given to getLongExtra, a missing id extra counts as absent.
        if (intent != null && intent.getLongExtra("social.senderId", 0) != 0 && intent.getStringExtra("social.senderName") != null) {
            String whoSentIt = intent.getStringExtra("social.senderName");
            long buddyId = intent.getLongExtra("social.senderId", 0);
            GameCreatePrompt
                    .getDefaultCreatePrompt(getActivity(), buddyId, whoSentIt, Enums.StartContext.FriendJoinPush)
                    .show();
        }
        // This check is separate from the friend-join one, so a single intent can show both
        // prompts.
        if (intent != null && intent.getBooleanExtra("tournament.invite", false)) {
            //we got a tournament invite push
            try {
                // If getCheckedActivity throws FragmentException, the catch below swallows it and
                // no invite dialog is shown.
                final Activity activity = getCheckedActivity();
                AlertDialog.Builder builder = (new AlertDialog.Builder(activity))
                        .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Enters the tournament with the activity captured above and the
                                // deep-link start context.
                                TournamentController.getInstance()
                                        .enterTournament(activity, Enums.StartContext.TournamentDeepLink);
                            }
                        })
                        .setNegativeButton(R.string.general_maybe_later, new DialogInterface.OnClickListener() {

                            // The "maybe later" button only lets the dialog close.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setTitle(R.string.tournament_challenge_title);

                // The invite text extra fills the message template; if the extra is missing, the
                // template gets null.
                builder.setMessage(activity.getString(R.string.tournament_challenge_message_template,
                        intent.getStringExtra("invite.text")));
                builder.show();
            } catch (BaseFragment.FragmentException fe) {
                //we're probably not attached to an activity yet.
            }
        }
    }

}

/*
 * Shows head-to-head stats for two users whose ids come from the arguments set by withIds.
 * onRootCreated resolves both users, registers on the event bus and asks PVPStatsManager for the
 * stats. When a PVPStatsLoadedEvent arrives, the cached response for the same id pair is drawn
 * into the view. When the fragment is opened from the main menu, the right-hand user is looked up
 * as a rival, and the header offers to start a game with them. The result of that game request
 * comes back through the LoadGameListener callbacks.
 */
package com.renvifen.core.stats.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.enums.GameNotCreatedReason;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.stats.api.PVPStatsGetResponse;
import com.renvifen.core.stats.api.models.Stats;
import com.renvifen.core.stats.managers.PVPRivalsManager;
import com.renvifen.core.stats.managers.PVPStatsManager;
import com.renvifen.core.stats.ui.views.pvpstats.PVPStatsView;
import com.renvifen.core.stats.ui.views.pvpstats.PVPStatsViewHeader;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The PvP Stats
 */
public class PVPStatsFragment extends BaseFragment implements LoadGameListener {
	/**
	 * Set in onCreateView and filled only by onPVPStatsLoaded.
	 */
	private PVPStatsView pvpStatsView;
	/**
	 * Index 0 is the left user and index 1 the right one. The same array is the key for both
	 * fetchStats and getPvpStatsGetResponse.
	 */
	private long[] userIds = new long[2];
	private User[] users = new User[2];
	/**
	 * Stays false when the two-argument withIds was used, because that overload never writes
	 * "key.show_from_menu".
	 */
	private boolean shownFromMainMenu = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_pvp_stats, null, false);
		pvpStatsView = (PVPStatsView) root.findViewById(R.id.pvp_stats_view);
		return root;
	}

	@Override
	public void onRootCreated(View view, Bundle savedInstanceState) {
		// Registered before fetchStats below, so the loaded event that follows the fetch reaches
		// onEventMainThread.
		registerForEvents();

		// Needs arguments set by a withIds call; getArguments() would be null otherwise.
		userIds[0] = getArguments().getLong("key.user_left");
		userIds[1] = getArguments().getLong("key.user_right");

		// if the stats have been loaded from the main menu
		shownFromMainMenu = getArguments().getBoolean("key.show_from_menu");

		users[0] = User.get(userIds[0]);
		// From the main menu the right-hand id is a rival id, so it is looked up in
		// PVPRivalsManager instead of User.
		if (shownFromMainMenu) {
			users[1] = PVPRivalsManager.getInstance().getRival(userIds[1]);
		} else {
			users[1] = User.get(userIds[1]);
		}

		// If the stats have been loaded from the main menu the user has the option to start a game with the rival
		if (shownFromMainMenu) {
			((PVPStatsViewHeader) getView().findViewById(R.id.pvpStatsViewHeader)).setPlayWithRivalListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialogBuilder(getActivity());
					builder.setMessage(Res.phrase(R.string.fragment_ngm_start_confirm).put("name", users[1].getName()).format()).setCancelable(true)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									showSpinner();
									// The spinner stays up until createGame answers through onGame
									// or onFailure.
									GameManager.createGame(users[1].getName(), Enums.StartContext.StatsRivalryScreen, PVPStatsFragment.this);
								}
							})
							.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			});
		}

		// Asynchronous; the result only arrives through PVPStatsLoadedEvent.
		PVPStatsManager.getInstance().fetchStats(userIds);

		Application.getAnalytics().log(new DiceEvents.RivalryStatsScreen("open"));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration in onRootCreated, so a destroyed view no longer gets stats
		// events.
		unregisterForEvents();

		Application.getAnalytics().log(new DiceEvents.RivalryStatsScreen("close"));
	}

	private void onPVPStatsLoaded() {
		// An event can still arrive after the view is gone; drawing is skipped then.
		if (getView() == null) {
			return;
		}

		// Null until stats for this exact pair are cached; in that case nothing is drawn and a
		// later event tries again.
		PVPStatsGetResponse pvpStatsGetResponse = PVPStatsManager.getInstance().getPvpStatsGetResponse(userIds);
		if (pvpStatsGetResponse != null) {
			// Passed in empty to the manager and then handed to the view with the response, so any
			// per-player Stats keyed by user id reach the view.
			Map<Long, Stats> cachedStats = new HashMap<>();
			PVPStatsManager.getInstance().convertPvPStatsToIndividualPlayerStats(userIds, pvpStatsGetResponse, cachedStats);
			pvpStatsView.setDetails(users, shownFromMainMenu, pvpStatsGetResponse, cachedStats);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLongArray("userIds", userIds);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey("userIds")) {
			// Replaces the ids read from the arguments with the ones saved in onSaveInstanceState.
			userIds = savedInstanceState.getLongArray("userIds");
		}
	}

	/**
	 * Replaces any earlier arguments with a new Bundle that has only the two ids, so
	 * shownFromMainMenu reads as false.
	 */
	public PVPStatsFragment withIds(long id1, long id2) {
		Bundle arguments = new Bundle();
		arguments.putLong("key.user_left", id1);
		arguments.putLong("key.user_right", id2);
		setArguments(arguments);
		return this;
	}

	public PVPStatsFragment withIds(long id1, long id2, boolean fromMainMenu) {
		Bundle arguments = new Bundle();
		arguments.putLong("key.user_left", id1);
		arguments.putLong("key.user_right", id2);
		arguments.putBoolean("key.show_from_menu", fromMainMenu);
		setArguments(arguments);
		return this;
	}

	/**
	 * Uses request code 0.
	 */
	public PVPStatsFragment withTargetFragment(Fragment fragment) {
		setTargetFragment(fragment, 0);
		return this;
	}

	@Override
	public void onGame(String gameId) {
		// Games created from this screen are opened as non-local.
		onGameCreated(gameId, false);
	}

	@Override
	public void onFailure(FailureReason failureReason) {
		hideSpinner();
		// The reason is told apart by comparing extra with GameNotCreatedReason constants. Any
		// other value falls through to the generic load error.
		if (failureReason.extra == GameNotCreatedReason.USER_NOT_FOUND) {
			AlertDialog.Builder builder = new AlertDialogBuilder(getActivity());
			builder.setMessage(R.string.error_username_not_found).setCancelable(true)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else if (failureReason.extra == GameNotCreatedReason.DOESNT_HAVE_GAME) {
			SafeToast.showShort(Res.phrase(R.string.flow_create_game_x_lacks_game).put("title", Config.GAME_NAME).format());
		} else if (failureReason.extra == GameNotCreatedReason.WAITING_FOR_OPPONENT) {
			SafeToast.show(R.string.flow_create_game_when_opponent_found, Toast.LENGTH_LONG);
		} else {
			SafeToast.show(R.string.error_game_load, Toast.LENGTH_LONG);
		}
	}

	private void onGameCreated(String gameId, boolean local) {
		onGameCreated(gameId, local, false);
	}

	private void onGameCreated(String gameId, boolean local, boolean singlePlayer) {
		// If GameManager has no game for this id, nothing is opened.
		DiceGame game = GameManager.getGame(gameId);

		if (game != null) {
			// While still searching for an opponent go back home, otherwise open the game view
			if (game.isSearching()) {
				SafeToast.show(R.string.flow_create_game_when_opponent_found, Toast.LENGTH_LONG);
				startActivity(new Intents.Builder("home.VIEW").toIntent());
				// On large tablets the current activity stays open; elsewhere it is finished after
				// the new screen starts.
				if (getActivity() != null && !Config.isLargeTablet()) {
					getActivity().finish();
				}
			} else {
				Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
				gameIntent.add("game.id", gameId);
				gameIntent.add("game.isLocal", local);
				gameIntent.add("game.isSinglePlayer", singlePlayer);
				startActivity(gameIntent.toIntent());
				if (getActivity() != null && !Config.isLargeTablet()) {
					getActivity().finish();
				}
			}
		}
	}

	/**
	 * The event's contents are not read. onPVPStatsLoaded looks up the cached response for this
	 * fragment's own ids instead.
	 */
	public void onEventMainThread(PVPStatsManager.PVPStatsLoadedEvent statsLoadedEvent) {
		onPVPStatsLoaded();
	}

	private void registerForEvents() {
		// The isRegistered check makes a second call harmless.
		if (!Application.getEventBus().isRegistered(this)) {
			Application.getEventBus().register(this);
		}
	}

	private void unregisterForEvents() {
		if (Application.getEventBus().isRegistered(this)) {
			Application.getEventBus().unregister(this);
		}
	}
}

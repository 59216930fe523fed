/*
 * Shows one player's stats, either the logged-in player's or another player's. The user id comes
 * from onBundle, or from the preferences when the fragment has no arguments. Each setUserId call
 * runs refresh, which puts a new view of the matching kind into the scroll view and asks
 * StatsManager for stats and XP. A StatsLoadedEvent then fills that view from the cache.
 * Achievement events run refresh again. For the player's own stats, the highest score is sent to
 * the Google leaderboard until a send succeeds.
 */
package com.renvifen.core.stats.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.renvifen.core.Application;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.stats.api.models.StatsExtended;
import com.renvifen.core.stats.api.models.XP;
import com.renvifen.core.stats.managers.StatsManager;
import com.renvifen.core.stats.ui.views.stats.OtherPlayerStatsView;
import com.renvifen.core.stats.ui.views.stats.StatsView;
import com.renvifen.core.stats.ui.views.stats.ThisPlayerStatsView;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

/**
 * The current player's stats or another player's stats
 */
public class StatsFragment extends BaseFragment {
	/**
	 * 0 until set. refresh does nothing while it is 0 or below.
	 */
	private long userId;
	/**
	 * Replaced each time refresh finds the scroll view. setStatsAndXp writes into whichever
	 * instance was made last.
	 */
	private StatsView statsView;
	private ScrollView scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_stats, null, false);
	}

	@Override
	public void onRootCreated(View view, Bundle savedInstanceState) {
		registerForEvents();

		// With arguments, the id comes through onBundle instead.
		if (getArguments() == null) {
			setUserId(Preferences.getInstance().getUserId());
		}

		Application.getAnalytics().log(new DiceEvents.SoloStatsScreen("open"));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterForEvents();

		Application.getAnalytics().log(new DiceEvents.SoloStatsScreen("close"));
	}


	@Override
	protected void onBundle(Bundle bundle, boolean firstBundle, String action) {
		// A bundle without "key.user_id" shows the logged-in player's stats.
		long userId = bundle.getLong("key.user_id", Preferences.getInstance().getUserId());
		setUserId(userId);
	}

	private void setUserId(long id) {
		userId = id;
		refresh();
	}

	public StatsFragment withUserId(long id) {
		Bundle arguments;
		// Reuses any existing bundle, so arguments already set are kept and only the id is
		// overwritten.
		if (getArguments() != null) {
			arguments = getArguments();
		} else {
			arguments = new Bundle();
		}
		arguments.putLong("key.user_id", id);
		setArguments(arguments);
		return this;
	}


	public void refresh() {
		if (userId > 0) {

			// Will update the scroll view if it exists
			View view = getView();
			if (view != null) {
				scrollView = (ScrollView) view.findViewById(R.id.stats_scroll_view);

				if (scrollView != null) {
					// Make sure to clear scrollView first
					scrollView.removeAllViews();

					// The logged-in player gets ThisPlayerStatsView; everyone else gets
					// OtherPlayerStatsView.
					boolean isCurrentPlayer = userId == Preferences.getInstance().getUserId();

					if (isCurrentPlayer) {
						statsView = new ThisPlayerStatsView(getContext());
					} else {
						statsView = new OtherPlayerStatsView(getContext());
					}


					scrollView.addView(statsView);
				}
			}
			// Fetches even when there is no view yet, so the cache is warm once the view exists.
			// The result comes back as StatsLoadedEvent.
			StatsManager.getInstance().fetchStatsAndXp(userId);
		}
	}

	private void setStatsAndXp() {
		// May be null when nothing is cached for this id. It is still passed on to setDetails.
		StatsExtended statsExtended = StatsManager.getInstance().getCachedStats(userId);

		if (statsExtended != null) {
			if (!Preferences.getInstance().hasSyncedGoogleLeaderboard()) {
				// send the highest score to the Google leaderboard
				try {
					BaseActivity activity = (BaseActivity) getActivity();
					activity.sendToGoogleLeaderboard(statsExtended.getStats().getHighestScore());
					// The flag is only set after a send succeeds. A failed cast or a null activity
					// is swallowed, so the next load tries again.
					Preferences.set("syncedGoogleLeaderboard", true, true);
				} catch (ClassCastException | NullPointerException e) {
				}
			}
		}

		XP xp = StatsManager.getInstance().getCachedXP(userId);

		statsView.setDetails(statsExtended, xp, userId);
	}


	/**
	 * Rebuilds the view and fetches again, so the stats reflect the new achievement.
	 */
	public void onEventMainThread(AchievementManager.AchievementEvent achievementWonEvent) {
		refresh();
	}

	/**
	 * The event itself is not read; the cache for this fragment's userId is read instead.
	 */
	public void onEventMainThread(StatsManager.StatsLoadedEvent statsLoadedEvent) {
		setStatsAndXp();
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

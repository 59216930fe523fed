/*
 * Tabbed stats screen with the player's own stats plus, when an opponent id above zero is known,
 * that opponent's stats and a head-to-head page. The opponent id comes from saved state first,
 * then from the arguments, and later bundles from onBundle can change it. Each change rebuilds the
 * shared title-to-fragment map with new fragment instances and tells the adapter to read it again.
 */
package com.renvifen.core.stats.ui.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.viewpagerindicator.TitlePageIndicator;
import com.renvifen.core.Application;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.stats.ui.StatsTabbedViewPagerAdapter;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.core.widgets.Tabbed;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The current player's stats, other player's stats, head to head stats
 */
public class StatsAndHeadToHeadTabbedFragment extends BaseFragment implements Tabbed {

	ViewPager mViewPager;

	/**
	 * Insertion order is tab order. The adapter holds this same map, so it must only be changed
	 * through setOpponentId, which notifies the adapter.
	 */
	final Map<String, BaseFragment> titlesAndFragments = new LinkedHashMap<>();
	final List<String> mTitles = new ArrayList<>();

	private StatsTabbedViewPagerAdapter adapter;
	private TitlePageIndicator titleIndicator;
	/**
	 * -1 means no opponent. Saved in onSaveInstanceState so the tabs survive recreation.
	 */
	private long mOpponentId = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_stats_tabbed, container, false);
	}

	@Override
	public void onRootCreated(View view, Bundle savedInstanceState) {
		Bundle bundle = getArguments();

		long opponentId = -1;

		// Saved state wins over the arguments, so an opponent set later through onBundle is kept
		// when the fragment is recreated.
		if (savedInstanceState != null) {
			opponentId = savedInstanceState.getLong("key.opponent_id", -1);
		} else if (bundle != null) {
			opponentId = bundle.getLong("key.opponent_id", -1);
		}

		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		// The adapter and title indicator have to exist before setOpponentId, which uses both.
		adapter = new StatsTabbedViewPagerAdapter(getChildFragmentManager(), titlesAndFragments);
		mViewPager.setAdapter(adapter);

		titleIndicator = (TitlePageIndicator) view.findViewById(R.id.titles);
		titleIndicator.setViewPager(mViewPager);

		setOpponentId(opponentId);
	}

	@Override
	protected void onBundle(Bundle bundle, boolean firstBundle, String action) {
		long opponentId = -1;
		if (bundle != null) {
			// A later bundle without "key.opponent_id" gives -1, which shrinks the screen to the
			// single own-stats tab.
			opponentId = bundle.getLong("key.opponent_id", -1);
		}

		// The launch arguments were already applied in onRootCreated
		if (!firstBundle) {
			setOpponentId(opponentId);
		}

		// A page is only chosen when there are three tabs. For example, pageIndex 2 selects the
		// head-to-head page.
		if (bundle != null && bundle.containsKey("pageIndex") && opponentId > 0 ) {
			int pageIndex = bundle.getInt("pageIndex", 0);
			mViewPager.setCurrentItem(pageIndex);
		}
	}

	private void setOpponentId(long opponentId) {
		mOpponentId = opponentId;
		titlesAndFragments.clear();
		mTitles.clear();

		// if opponentId is known
		if (opponentId > 0) {

			// Titles are map keys. If the opponent's name equals the player's name, put replaces
			// the first fragment in place, leaving two tabs.
			titlesAndFragments.put(Preferences.getInstance().getName(), new StatsFragment().withUserId(Preferences.getInstance().getUserId()));

			// get opponent name from storage
			DicePlayer dicePlayer = Application.getStorage().get(opponentId, DicePlayer.class);
			// An opponent missing from storage gets an empty tab title.
			String opponentName = "";
			if (dicePlayer != null) {
				opponentName = dicePlayer.getName();
			}
			titlesAndFragments.put(opponentName, new StatsFragment().withUserId(opponentId));
			titlesAndFragments.put(getString(R.string.fragment_stats_head_to_head_stats), new PVPStatsFragment().withIds(Preferences.getInstance().getUserId(), opponentId));
		} else {
			titlesAndFragments.put(Preferences.getInstance().getName(), new StatsFragment().withUserId(Preferences.getInstance().getUserId()));
		}

		// The adapter reads the map again. The fragments are new instances each time this runs.
		adapter.notifyDataSetChanged();

		// Hide the tab titles when only one page exists
		if (titlesAndFragments.size() == 1) {
			titleIndicator.setVisibility(View.GONE);
		} else {
			titleIndicator.setVisibility(View.VISIBLE);
		}

		// set font type
		titleIndicator.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.NORMAL, Width.NORMAL, Slope.NORMAL).getTypeFace());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("key.opponent_id", mOpponentId);
	}

	@Override
	public void onResume() {
		super.onResume();
		Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.STATS));
	}

	@Override
	public boolean onBackPressed() {
		// Back pops this fragment's child back stack. It returns false when nothing was popped,
		// leaving the caller to handle the press.
		return getChildFragmentManager().popBackStackImmediate();
	}
}

/*
 * Stats screen with a tab for the logged-in user followed by one head-to-head tab per rival, in
 * the order PVPRivalsManager lists them. onCreate builds the title-to-fragment map and passes this
 * fragment's arguments on to every child. onCreateView then puts that map into the pager with all
 * pages kept alive. onBundle only picks the visible page, by its position in that order.
 */
package com.renvifen.core.stats.ui.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.cydero.fontain.interfaces.Font;
import com.cydero.fontain.utils.FontViewUtils;
import com.viewpagerindicator.TitlePageIndicator;
import com.renvifen.core.Res;
import com.renvifen.core.ftue.FtueManager;
import com.renvifen.core.ftue.api.models.ScreenTrigger;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.stats.api.models.RivalUser;
import com.renvifen.core.stats.managers.PVPRivalsManager;
import com.renvifen.core.stats.ui.StatsTabbedViewPagerAdapter;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.widgets.Tabbed;
import com.renvifen.dice.free.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stats screen for the logged in user and their rivals
 * */
public class StatsAndRivalsTabbedFragment extends BaseFragment implements Tabbed {
	public static String TAG = StatsAndRivalsTabbedFragment.class.getCanonicalName();

	ViewPager mViewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stats_tabbed, container, false);

		// onCreate runs before onCreateView, so the map is already filled here.
		PagerAdapter mAdapter = new StatsTabbedViewPagerAdapter(getChildFragmentManager(), titlesAndFragments);

		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		// count - 1 keeps every other page alive. With only the "me" tab this is 0, which
		// ViewPager raises to its default of 1.
		mViewPager.setOffscreenPageLimit(mAdapter.getCount() - 1);
		mViewPager.setAdapter(mAdapter);

		TitlePageIndicator titleIndicator = (TitlePageIndicator) view.findViewById(R.id.titles);
		titleIndicator.setViewPager(mViewPager);

		Font preferred = Fontain.getFontManager().getDefaultFontFamily().getFont(Weight.NORMAL.value, Width.NORMAL.value, false);
		titleIndicator.setTypeface(preferred.getTypeFace());

		return view;
	}

	/**
	 * Filled once in onCreate, so later changes to the rivals list show up only when this fragment
	 * is created again.
	 */
	Map<String, BaseFragment> titlesAndFragments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titlesAndFragments = new LinkedHashMap<>();
		// No user id is set here. StatsFragment falls back to the logged-in user's id when it gets
		// no arguments or no "key.user_id".
		titlesAndFragments.put(Res.capsString(R.string.stats_me, FontViewUtils.CAPS_WORDS), new StatsFragment());

		List<RivalUser> rivalUsers = PVPRivalsManager.getInstance().getRivalsList();

		for (RivalUser rivalUser : rivalUsers) {
			// Rivals are keyed by name, so two rivals with the same name share one tab and the
			// later one wins. Each rival page uses the main-menu mode with the play button.
			titlesAndFragments.put(rivalUser.getName(), new PVPStatsFragment().withIds(Preferences.getInstance().getUserId(), rivalUser.getUserId(), true));
		}

		// Pass this fragment's arguments on to the child fragments
		if (getArguments() != null) {
			for (BaseFragment fragment : titlesAndFragments.values()) {
				fragment.addArguments(getArguments());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.STATS_SCREEN);
	}

	@Override
	protected void onBundle(Bundle bundle, boolean firstBundle, String action) {
		// Positions follow insertion order: 0 is "me", and 1 onward are the rivals in list order.
		if (bundle != null && bundle.containsKey("pageIndex")) {
			int pageIndex = bundle.getInt("pageIndex", 0);
			mViewPager.setCurrentItem(pageIndex);
		}
	}
}

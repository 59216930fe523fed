/*
 * Pager adapter that turns a title-to-fragment map into tab pages, one page per entry in the map's
 * iteration order. It keeps a reference to the caller's map, not a copy. Each notifyDataSetChanged
 * call reads that map again into two parallel lists: titles and fragments.
 */
package com.renvifen.core.stats.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renvifen.core.shared.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatsTabbedViewPagerAdapter extends FragmentStatePagerAdapter {

	private List<BaseFragment> baseFragments = new ArrayList<>();
	/**
	 * The caller's own map, so changes the caller makes show up after the next
	 * notifyDataSetChanged.
	 */
	private Map<String, BaseFragment> titlesAndFragments;

	private List<String> titles = new ArrayList<>();

	public StatsTabbedViewPagerAdapter(FragmentManager fm, Map<String, BaseFragment> titlesAndFragments) {
		super(fm);
		this.titlesAndFragments = titlesAndFragments;
		update();
	}

	private void update() {
		baseFragments.clear();
		titles.clear();

		// Position i in both lists comes from the same entry, so getItem(i) and getPageTitle(i)
		// always match.
		for (Map.Entry<String, BaseFragment> set : titlesAndFragments.entrySet()) {
			titles.add(set.getKey());
			baseFragments.add(set.getValue());
		}

	}

	@Override
	public Fragment getItem(int position) {
		return baseFragments.get(position);
	}

	@Override
	public int getCount() {
		return baseFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public void notifyDataSetChanged() {
		// The lists are rebuilt before the superclass notifies the pager, so its getCount call
		// sees the new size.
		update();
		super.notifyDataSetChanged();
	}
}

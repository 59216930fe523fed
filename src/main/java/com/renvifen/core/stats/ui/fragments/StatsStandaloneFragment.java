/*
 * Builds a one-tab stats screen for a single user. The layout is inflated in onCreateView;
 * onRootCreated then reads the user id and name from the fragment arguments and registers one
 * StatsFragment for that user, with the name as its tab title. The title-to-fragment map feeds a
 * StatsTabbedViewPagerAdapter on the pager. The TitlePageIndicator is bound to that pager and uses
 * the normal face of the default font family.
 */
package com.renvifen.core.stats.ui.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.cydero.fontain.interfaces.Font;
import com.viewpagerindicator.TitlePageIndicator;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.stats.ui.StatsTabbedViewPagerAdapter;
import com.renvifen.dice.free.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows the stats of a single user, titled with the user's name, in the tabbed stats layout.
 */
public class StatsStandaloneFragment extends BaseFragment {

    /**
     * Keys are tab titles in insertion order. Putting a title that is already present replaces
     * that tab's fragment instead of adding a tab.
     */
    final Map<String, BaseFragment> titlesAndFragments = new LinkedHashMap<String, BaseFragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_stats_tabbed, container, false);
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);

        ViewPager viewPager = (ViewPager) root.findViewById(R.id.pager);
        TitlePageIndicator titleIndicator = (TitlePageIndicator) root.findViewById(R.id.titles);

        // If there are no arguments or no "user_id" key, the id falls back to -1, which is passed
        // to the StatsFragment unchanged.
        long userId = getArguments() != null && getArguments().containsKey("user_id")
                ? getArguments().getLong("user_id") : -1;

        // If the name is missing, it falls back to an empty string, which becomes an empty tab
        // title.
        String username = getArguments() != null && getArguments().containsKey("user_name")
                ? getArguments().getString("user_name") : "";

        titlesAndFragments.put(username, new StatsFragment().withUserId(userId));

        // Set the adapter
        StatsTabbedViewPagerAdapter adapter = new StatsTabbedViewPagerAdapter(getFragmentManager(), titlesAndFragments);
        // The adapter must be set before the indicator is bound, because the indicator reads its
        // titles through this pager.
        viewPager.setAdapter(adapter);

        // Bind the title indicator to the adapter
        titleIndicator.setViewPager(viewPager);

        Font font = Fontain.getFontManager().getDefaultFontFamily().getFont(Weight.NORMAL.value, Width.NORMAL.value, false);
        titleIndicator.setTypeface(font.getTypeFace());
    }
}

/*
 * Combines the global and buddy leaderboards into one FragmentPair page. Titles and fragments are
 * given in matching order, so the first title labels the global board and the second labels the
 * buddy board; titles are capitalized per word.
 */
package com.renvifen.core.achievements;

import android.util.Pair;

import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Res;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.widgets.FragmentPair;
import com.renvifen.dice.free.R;

public class LeaderboardPairFragment extends FragmentPair {

    public static String TAG = LeaderboardPairFragment.class.getCanonicalName();

    @Override
    protected Pair<String, String> getTitles() {
        return new Pair<String, String>(Res.capsString(R.string.global_leaderboard, FontViewUtils.CAPS_WORDS), Res.capsString(R.string.buddies_leaderboard, FontViewUtils.CAPS_WORDS));
    }

    @Override
    protected Pair<BaseFragment, BaseFragment> getFragments() {
        return new Pair<BaseFragment, BaseFragment>(new GlobalLeaderboardFragment(), new BuddiesLeaderboardFragment());
    }

}

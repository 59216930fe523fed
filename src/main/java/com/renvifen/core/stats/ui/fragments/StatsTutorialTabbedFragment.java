/*
 * Presents the two stats tutorial pages in a pager dialog. createFragments builds them in display
 * order with this dialog as their target. After the base view is set up, onViewCreated gives every
 * page a done button that closes the whole dialog, all with the same label.
 */
package com.renvifen.core.stats.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.core.widgets.ViewPagerDialogFragment;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class StatsTutorialTabbedFragment extends ViewPagerDialogFragment {
    public static final String TAG = StatsTutorialTabbedFragment.class.getCanonicalName() + "TAG";

    @Override
    protected List<Fragment> createFragments(ViewPagerDialogFragment targetFragment) {
        List<Fragment> fragments = new ArrayList<Fragment>();
        // The order of the adds sets the page order and matches the ordinals 0 and 1 the pages set
        // on themselves.
        fragments.add(new StatsInfoFragment1().withTargetFragment(targetFragment));
        fragments.add(new StatsInfoFragment2().withTargetFragment(targetFragment));
        return fragments;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each page is cast to InfoFragment, so any page added in createFragments must extend it,
        // or this loop throws ClassCastException.
        for ( Fragment fragment : getFragments() ) {
            ((InfoFragment)fragment).setDoneButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            ((InfoFragment) fragment).setDoneButtonText(R.string.fragment_ngm_tutorial_done_button);
        }
    }
}

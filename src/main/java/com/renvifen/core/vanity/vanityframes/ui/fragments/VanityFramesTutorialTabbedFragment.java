/*
 * A paged dialog holding the three vanity frames tutorial pages. createFragments builds the pages,
 * each pointed at the dialog as its target. Once the view exists, each page gets a done button
 * labelled with the shared done text. Its click opens the achievements screen at page 0 and then
 * closes the dialog.
 */
package com.renvifen.core.vanity.vanityframes.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvifen.core.Intents;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.core.widgets.ViewPagerDialogFragment;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class VanityFramesTutorialTabbedFragment extends ViewPagerDialogFragment {

    /**
     * Built from the canonical class name with "TAG" appended, and used as the tag when the prompt
     * shows this dialog.
     */
    public static final String TAG = VanityFramesTutorialTabbedFragment.class.getCanonicalName() + "TAG";

    @Override
    protected List<Fragment> createFragments(final ViewPagerDialogFragment targetFragment) {
        // The list order matches the 0-based ordinals each page sets: 0, 1 and then 2.
        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(new VanityFramesInfoFragment1().withTargetFragment(targetFragment));
        fragments.add(new VanityFramesInfoFragment2().withTargetFragment(targetFragment));
        fragments.add(new VanityFramesInfoFragment3().withTargetFragment(targetFragment));
        return fragments;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each page built by createFragments is an InfoFragment subclass, which the casts below
        // rely on.
        for (final Fragment fragment : getFragments()) {
            ((InfoFragment) fragment).setDoneButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Starts the activity for the "achievements.VIEW" intent with a pageIndex
                    // extra of 0, using the dialog view's context, and only then closes the
                    // dialog.
                    getView().getContext().startActivity(new Intents.Builder("achievements.VIEW").toIntent().putExtra("pageIndex", 0));
                    dismiss();
                }
            });

            ((InfoFragment) fragment).setDoneButtonText(R.string.fragment_ngm_tutorial_done_button);
        }
    }
}

/*
 * Hosts the three ranked-play tutorial pages in a pager dialog, each bound to this dialog as its
 * target. Once the view exists, every page's done button gets the same listener and label. The
 * listener closes the dialog and opens the ranked-play hub, passing the active season's key when
 * there is one.
 */
package com.renvifen.core.rankedplay.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvifen.core.Intents;
import com.renvifen.core.rankedplay.RankedPlayManager;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.core.widgets.ViewPagerDialogFragment;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class RankedPlayTutorialTabbedFragment extends ViewPagerDialogFragment {

    public static final String TAG = RankedPlayTutorialTabbedFragment.class.getName() + ".tag";

    @Override
    protected List<Fragment> createFragments(ViewPagerDialogFragment targetFragment) {
        List<Fragment> list = new ArrayList<>();
        // List order sets page order and must agree with the ordinals 0, 1 and 2 that the pages
        // pass to setOrdinal.
        list.add(new RankedPlayInfoFragment1().withTargetFragment(targetFragment));
        list.add(new RankedPlayInfoFragment2().withTargetFragment(targetFragment));
        list.add(new RankedPlayInfoFragment3().withTargetFragment(targetFragment));
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every page is cast to InfoFragment, so createFragments may return only InfoFragment
        // subclasses.
        for (Fragment frag : getFragments()) {
            ((InfoFragment) frag).setDoneButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    Intents.Builder intentBuilder = new Intents.Builder("rankedPlayHub.VIEW");
                    SeasonWrapper activeGame = RankedPlayManager.getInstance().getActiveSeason();
                    // With no active season the hub intent carries no key.
                    if (activeGame != null) {
                        intentBuilder.add(RankedPlayHubFragment.KEY, activeGame.getSeason().getSeasonKey());
                    }
                    // CLEAR_TOP reuses a matching activity already in the task and closes those
                    // above it instead of stacking another copy.
                    Intent intent = intentBuilder.toIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    RankedPlayTutorialTabbedFragment.this.startActivity(intent);
                }
            });
            ((InfoFragment) frag).setDoneButtonText(R.string.fragment_ngm_tutorial_done_button);
        }
    }
}

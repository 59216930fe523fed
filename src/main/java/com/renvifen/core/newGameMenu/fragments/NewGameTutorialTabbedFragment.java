/*
 * Shows the two tutorial pages as a paged dialog. createFragments supplies the pages in display
 * order, and each is linked to this pager. After the base view is built, every page gets the same
 * done button, which opens the new-game menu and closes the dialog.
 */
package com.renvifen.core.newGameMenu.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvifen.core.Intents;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.core.widgets.ViewPagerDialogFragment;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class NewGameTutorialTabbedFragment extends ViewPagerDialogFragment {
    public static final String TAG = NewGameTutorialTabbedFragment.class.getCanonicalName() + "TAG";

    @Override
    protected List<Fragment> createFragments(ViewPagerDialogFragment viewPagerDialogFragment) {
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        // List order is page order, and it matches the ordinals each page sets for itself.
        // withTargetFragment links each page back to this pager dialog.
        fragmentList.add(new NewGameInfoFragment1().withTargetFragment(viewPagerDialogFragment));
        fragmentList.add(new NewGameInfoFragment2().withTargetFragment(viewPagerDialogFragment));
        return fragmentList;
    }

    @Override
    public void onViewCreated(View view, Bundle args) {
        super.onViewCreated(view, args);
        // This runs after super.onViewCreated so the pages are already in place. The InfoFragment
        // cast holds because createFragments adds only InfoFragment subclasses.
        for (Fragment fragment : getFragments()) {
            ((InfoFragment) fragment).setDoneButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intents.Builder newGame = new Intents.Builder("newGameMenu.VIEW");
                    startActivity(newGame.toIntent());
                    // The new-game activity is started before this dialog is dismissed.
                    dismiss();
                }
            });
            ((InfoFragment) fragment).setDoneButtonText(R.string.fragment_ngm_tutorial_done_button);
        }
    }
}

/*
 * Shows the dice master tutorial for one tower as a paged dialog. The tower id comes from the
 * dialog's arguments, and one info page is made per tutorial title in that tower's skin. Each page
 * gets a copy of the arguments plus its own 1-based index. Once the view is created, every page's
 * done button closes the dialog and opens the tower screen with the same extras.
 */
package com.renvifen.core.dicemaster.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvifen.core.Intents;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.core.widgets.ViewPagerDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class EventDiceMasterTutorialTabbedFragment extends ViewPagerDialogFragment
{
    public static final String TAG = EventDiceMasterTutorialTabbedFragment.class.getCanonicalName() + "TAG";

    @Override
    protected List<Fragment> createFragments(ViewPagerDialogFragment targetFragment)
    {
        // This stays null when no tower matches the id, and that null is what gets returned.
        List<Fragment> tabs = null;

        // The empty default is used when there are no arguments, and getTower is still called with
        // it.
        String towerId = "";
        if (getArguments() != null)
        {
            towerId = getArguments().getString("DMS_TOWER_ID");
        }

        TowerController tower = DiceMasterManager.getInstance().getTower(towerId);
        if (tower != null)
        {
            tabs = new ArrayList<>();

            // The page count is the number of titles; each page later looks up its icon and body
            // by its own index.
            int slides = tower.getTowerSkin().getDMSTutorialInfoTitles().size();

            for (int i = 0; i < slides; ++i)
            {
                Fragment infoFragment1 = new EventTutorialDiceMasterInfoFragment1().withTargetFragment(targetFragment);
                // The dialog's arguments are copied so every page carries the tower id, and each
                // copy gets its own index.
                Bundle args = new Bundle(getArguments());
                // The index is 1-based: with three titles the pages get 1, 2 and 3, which the page
                // turns into keys such as FtueV2Page1TitleText.
                args.putInt("fragment_index", i + 1);
                infoFragment1.setArguments(args);
                tabs.add(infoFragment1);
            }
        }

        return tabs;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The cast expects every page to be an InfoFragment, which matches the pages built in
        // createFragments.
        for (Fragment fragment : getFragments())
        {
            ((InfoFragment)fragment).setDoneButtonListener
            (
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The dialog is dismissed before the tower screen starts, so the tutorial
                        // is not left open behind it.
                        dismiss();

                        Intents.Builder builder = new Intents.Builder("diceMasterTower.VIEW");
                        // CLEAR_TOP with SINGLE_TOP brings back an existing tower activity in the
                        // task. Activities above it are removed, and it receives the intent
                        // through onNewIntent rather than being created again.
                        Intent intent = builder.toIntent().putExtras(getArguments()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }
            );
        }
    }
}

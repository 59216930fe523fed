/*
 * Fills one tutorial page from the tower's skin. It reads the tower id and 1-based page index from
 * its arguments and builds text keys from that index. With those keys it picks the title, image
 * path and body, loads the image with Picasso, and sets the page position and done-button text.
 */
package com.renvifen.core.dicemaster.fragments;

import android.os.Bundle;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.dice.free.R;

import timber.log.Timber;

public class EventTutorialDiceMasterInfoFragment1 extends InfoFragment
{
    @Override
    public void onRootCreated(View v, Bundle savedInstanceState)
    {
        super.onRootCreated(v, savedInstanceState);

        String towerId = null;
        // -1 marks a missing index. But if arguments exist without fragment_index, Bundle.getInt
        // returns 0, so the check below passes and FtueV2Page0 keys are looked up.
        int index = -1;

        if (getArguments() != null)
        {
            towerId = getArguments().getString("DMS_TOWER_ID");
            index = getArguments().getInt("fragment_index");
        }

        // With no id, or no tower for it, the error is only logged, and the inherited views keep
        // whatever the base set.
        if (towerId == null)
        {
            Timber.e("No tower Id passed to the dialog! Can't show anything!");
        }
        else
        {
            TowerController tower = DiceMasterManager.getInstance().getTower(towerId);
            if (tower == null)
            {
                Timber.e("No tower exists for this tower Id. Closing!");
            }
            else
            {
                if(index >= 0)
                {
                    // For index 2 the three lookups use FtueV2Page2TitleText, FtueV2Page2ImagePath
                    // and FtueV2Page2BodyText.
                    title.setText(tower.getTowerSkin().getDMSTutorialInfoTitles().get("FtueV2Page" + index + "TitleText"));

                    Picasso.with(v.getContext())
                            .load(tower.getTowerSkin().getDMSTutorialInfoIcons().get("FtueV2Page" + index + "ImagePath"))
                            .into(icon1);

                    bodyText.setText(tower.getTowerSkin().getDMSTutorialInfoBodies().get("FtueV2Page" + index + "BodyText"));

                    // fragment_index starts at 1, the ordinal starts at zero for the first slide
                    setOrdinal(index - 1, tower.getTowerSkin().getDMSTutorialInfoTitles().size());

                    // Every page, not only the last, labels its done button with the let's-play
                    // string.
                    doneButton.setText(R.string.fragment_dms_lets_play);
                }
            }
        }
    }
}

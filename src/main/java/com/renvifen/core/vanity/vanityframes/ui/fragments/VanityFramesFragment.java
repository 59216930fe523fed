/*
 * Lists vanity frames in a four-column grid headed by the current user's avatar and a "my frame"
 * title.
 */
package com.renvifen.core.vanity.vanityframes.ui.fragments;

import android.app.Activity;

import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Res;
import com.renvifen.core.vanity.VanityItemsFragment;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.vanityframes.ui.views.VanityFramesHeader;
import com.renvifen.dice.free.R;

public class VanityFramesFragment extends VanityItemsFragment
{
    private VanityFramesHeader header;

    public VanityFramesFragment()
    {
        // Selects the frames domain for the inherited fragment code.
        vanityDomain = VanityDomain.VanityFrames;
    }

    @Override
    public void setupHeader()
    {
        // Removes the previous header first, so calling setupHeader again replaces it instead of
        // stacking a second one.
        if (header != null)
        {
            vanityItemsGridView.removeHeaderView(header);
        }
        header = new VanityFramesHeader(getActivity());
        header.setTitle(Res.capsString(R.string.my_frame, FontViewUtils.CAPS_WORDS));
        header.setAvatar();
        vanityItemsGridView.addHeaderView(header);
    }

    @Override
    public int getNumColumns(Activity activity)
    {
        return 4;
    }
}

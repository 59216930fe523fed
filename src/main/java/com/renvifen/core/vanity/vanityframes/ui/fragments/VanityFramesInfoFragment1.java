/*
 * First of the three vanity frames tutorial pages. Once InfoFragment builds the root, this page
 * sets its title and gives the body text wrap-content params with 10dp side margins and a 16dp
 * bottom margin. It then fixes the icon holder at 140dp, sets the image and body, and marks itself
 * page 0 of 3.
 */
package com.renvifen.core.vanity.vanityframes.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.dice.free.R;

public class VanityFramesInfoFragment1 extends InfoFragment {

    @Override
    public void onRootCreated(View view, Bundle savedInstanceState) {
        super.onRootCreated(view, savedInstanceState);
        setTitle(R.string.vanity_frames_tutorial_title1);

        // These new params replace the ones the layout gave the body text, so any margins from the
        // layout are lost.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each dp value is converted to pixels for the screen density, and 0 stays 0.
        lp.setMargins(Utils.pixelsFromDp(10), Utils.pixelsFromDp(0), Utils.pixelsFromDp(10), Utils.pixelsFromDp(16));
        bodyText.setLayoutParams(lp);
        bodyText.requestLayout();

        LinearLayout iconHolder = (LinearLayout)view.findViewById(R.id.icon_holder);
        // The icon holder's own params get its height forced to 140dp; icon1 keeps its size.
        ViewGroup.LayoutParams paramsIcon = iconHolder.getLayoutParams();
        paramsIcon.height=Utils.pixelsFromDp(140);
        iconHolder.setLayoutParams(paramsIcon);
        iconHolder.requestLayout();

        setIcon1(R.drawable.vanity_frame_tutorial_intro_image);
        setBodyText(R.string.vanity_frames_tutorial_message1);
        // The index is 0-based: the three pages pass 0, 1 and 2, with a count of 3.
        setOrdinal(0, 3);
    }
}

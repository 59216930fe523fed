/*
 * Last of the three vanity frames tutorial pages. Its body text gets 20dp side margins and a 16dp
 * bottom margin, and the icon holder is fixed at 140dp. It then sets its own title, image and
 * message and marks itself page 2 of 3, the final index.
 */
package com.renvifen.core.vanity.vanityframes.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.dice.free.R;

public class VanityFramesInfoFragment3 extends InfoFragment {

    @Override
    public void onRootCreated(View view, Bundle savedInstanceState) {
        super.onRootCreated(view, savedInstanceState);
        setTitle(R.string.vanity_frames_tutorial_title3);

        // These new params replace the body text's layout params, and wrap-content is used for
        // both width and height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The side margins match the second page and the bottom margin matches the first.
        lp.setMargins(Utils.pixelsFromDp(20), Utils.pixelsFromDp(0), Utils.pixelsFromDp(20), Utils.pixelsFromDp(16));
        bodyText.setLayoutParams(lp);
        bodyText.requestLayout();

        LinearLayout iconHolder = (LinearLayout)view.findViewById(R.id.icon_holder);
        // The holder's own params get its height forced to 140dp; icon1 keeps its size.
        ViewGroup.LayoutParams paramsIcon = iconHolder.getLayoutParams();
        paramsIcon.height=Utils.pixelsFromDp(140);
        // Setting the params back on the holder and requesting layout applies the new height.
        iconHolder.setLayoutParams(paramsIcon);
        iconHolder.requestLayout();

        setIcon1(R.drawable.vanity_frames_info_icon3);
        setBodyText(R.string.vanity_frames_tutorial_message3);
        // Index 2 is the last 0-based position when the count is 3.
        setOrdinal(2, 3);
    }
}

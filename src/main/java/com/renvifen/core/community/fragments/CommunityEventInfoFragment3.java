/*
 * Third and last page of the event's first-run dialog. It shows ftue_3.png with the third title
 * and body, marked as page 2 of 3.
 */
package com.renvifen.core.community.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.community.content.CommunityEventContent;
import com.renvifen.core.community.models.CommunityEvent;
import com.renvifen.core.widgets.InfoFragment;

public class CommunityEventInfoFragment3 extends InfoFragment {
    @Override
    public void onRootCreated(View view, Bundle savedInstanceState) {
        super.onRootCreated(view, savedInstanceState);

        CommunityEventContent content = ((CommunityEventFtueFragment) pager).getContent();
        CommunityEvent.FtueStrings ftueStrings = ((CommunityEventFtueFragment) pager).getFtueStrings();
        if (content == null || ftueStrings == null) {
            return;
        }
        Drawable image = content.getDrawable("ftue_3.png");

        // The icon and its parent are switched to wrap-content height before the image is set, so
        // both size to this image rather than keep the height the layout gave them.
        setHeightToWrap(icon1);
        setHeightToWrap((View) icon1.getParent());

        setIcon1(image);
        setTitle(ftueStrings.title3);
        setBodyText(ftueStrings.body3);
        setOrdinal(2, 3);
    }

    /**
     * Needs a view that already has layout params; setting them back makes the view request a new
     * layout.
     */
    private static void setHeightToWrap(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
    }
}

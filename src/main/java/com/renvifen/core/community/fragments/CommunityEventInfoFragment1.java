/*
 * First page of the event's first-run dialog. It shows ftue_1.png from the event content with the
 * first title and body, marked as page 0 of 3.
 */
package com.renvifen.core.community.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.renvifen.core.community.content.CommunityEventContent;
import com.renvifen.core.community.models.CommunityEvent;
import com.renvifen.core.widgets.InfoFragment;

public class CommunityEventInfoFragment1 extends InfoFragment {
    @Override
    public void onRootCreated(View view, Bundle savedInstanceState) {
        super.onRootCreated(view, savedInstanceState);

        // The pager must be a CommunityEventFtueFragment whose onCreate found both content and
        // event. Otherwise content or ftueStrings is null here.
        CommunityEventContent content = ((CommunityEventFtueFragment) pager).getContent();
        CommunityEvent.FtueStrings ftueStrings = ((CommunityEventFtueFragment) pager).getFtueStrings();
        if (content == null || ftueStrings == null) {
            return;
        }
        // The image is taken from the event's content by file name, not from app resources.
        Drawable image = content.getDrawable("ftue_1.png");

        setIcon1(image);
        setTitle(ftueStrings.title1);
        setBodyText(ftueStrings.body1);
        // Zero-based position 0 among the dialog's three pages.
        setOrdinal(0, 3);
    }
}

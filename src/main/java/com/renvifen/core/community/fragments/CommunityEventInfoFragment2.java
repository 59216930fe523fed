/*
 * Second page of the event's first-run dialog, using its own layout that adds a header above the
 * body text. It fills the header, ftue_2.png, the title and the body from the event, marked as
 * page 1 of 3.
 */
package com.renvifen.core.community.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvifen.core.community.content.CommunityEventContent;
import com.renvifen.core.community.models.CommunityEvent;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.dice.free.R;

public class CommunityEventInfoFragment2 extends InfoFragment {
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_info_community_event_2;
    }

    @Override
    public void onRootCreated(View view, Bundle savedInstanceState) {
        super.onRootCreated(view, savedInstanceState);

        // As on the other pages, the pager dialog holds null content or ftueStrings when it
        // found no event; the page is then left unset.
        CommunityEventContent content = ((CommunityEventFtueFragment) pager).getContent();
        CommunityEvent.FtueStrings ftueStrings = ((CommunityEventFtueFragment) pager).getFtueStrings();
        if (content == null || ftueStrings == null) {
            return;
        }
        // bodyTextHeader exists only in this page's own layout from getLayoutResId, so this lookup
        // depends on that override.
        TextView bodyHeader = (TextView) view.findViewById(R.id.bodyTextHeader);
        bodyHeader.setText(ftueStrings.bodyHeader2);
        Drawable image = content.getDrawable("ftue_2.png");

        setIcon1(image);
        setTitle(ftueStrings.title2);
        setBodyText(ftueStrings.body2);
        // Index 1 is the middle of the three pages.
        setOrdinal(1, 3);
    }
}

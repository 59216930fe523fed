/*
 * Entry drawable for special events, built from the special-event fill colour, stroke colour and
 * icon resources, then calling withInsetScale with 0.5.
 */
package com.renvifen.core.lobby.ui.views;

import com.renvifen.core.Res;
import com.renvifen.dice.free.R;

public class SpecialEventDrawable extends EntryArcDrawable {
    public SpecialEventDrawable() {
        super(Res.getColor(R.color.fragment_event_lobby_special_event_fill), Res.getColor(R.color.fragment_event_lobby_special_event_stroke), -1,
                Res.getDrawable(R.drawable.event_lobby_icon_special_events));
        withInsetScale(.5f);
    }
}

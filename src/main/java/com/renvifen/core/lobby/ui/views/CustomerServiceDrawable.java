/*
 * A lobby entry icon with an arc: customer-service fill and stroke colours, a white arc, and the
 * customer-service icon scaled to 0.3 of its inset area.
 */
package com.renvifen.core.lobby.ui.views;

import com.renvifen.core.Res;
import com.renvifen.dice.free.R;

public class CustomerServiceDrawable extends EntryArcDrawable {

    public CustomerServiceDrawable() {
        super(
                Res.getColor(R.color.fragment_event_lobby_customer_service_fill),
                Res.getColor(R.color.fragment_event_lobby_customer_service_stroke),
                Res.getColor(R.color.theme_white),
                Res.getDrawable(R.drawable.event_lobby_icon_customer_service));

        withInsetScale(.3f);
    }
}

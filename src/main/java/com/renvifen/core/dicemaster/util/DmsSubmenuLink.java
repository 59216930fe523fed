/*
 * Turns a link into an intent for the "dmsSubmenu.VIEW" screen and logs a tournament lobby shown
 * event with deeplink context on every conversion; the link's params are not read.
 */
package com.renvifen.core.dicemaster.util;

import android.content.Intent;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.util.dispatch.LinkAction;
import com.renvifen.dice.analytics.DiceEvents;

import java.util.Map;

public class DmsSubmenuLink extends LinkAction {

    public DmsSubmenuLink(Map<String, String> params) {
        super(params);
    }

    @Override
    public Intent toIntent() {
        Application.getAnalytics().log(new DiceEvents.TournamentLobbyShown(Enums.TournamentLobbyShownContext.deeplink));
        return new Intents.Builder("dmsSubmenu.VIEW").toIntent();
    }
}

/*
 * Deep-link action whose toIntent logs a TournamentLobbyShown event with the deeplink context on
 * every call, then returns the tournament submenu intent; it reads no parameters.
 */
package com.renvifen.core.tournaments;

import android.content.Intent;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.util.dispatch.LinkAction;
import com.renvifen.dice.analytics.DiceEvents;

import java.util.Map;

public class TournamentSubmenuLink extends LinkAction {
    public TournamentSubmenuLink(Map<String, String> params) {
        super(params);
    }

    @Override
    public Intent toIntent() {
        Application.getAnalytics()
                .log(new DiceEvents.TournamentLobbyShown(Enums.TournamentLobbyShownContext.deeplink));
        return new Intents.Builder("tournamentSubmenu.VIEW").toIntent();
    }
}

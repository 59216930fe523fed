/*
 * Deep-link action that opens the info screen for the tournamentid parameter, or the tournament
 * submenu when that parameter is absent.
 */
package com.renvifen.core.tournaments;

import android.content.Intent;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.util.dispatch.LinkAction;
import com.renvifen.dice.analytics.DiceEvents;

import java.util.Map;

public class TournamentInfoLink extends LinkAction {
    public TournamentInfoLink(Map<String, String> params) {
        super(params);
    }

    @Override
    public Intent toIntent() {
        String tournamentId = params.get("tournamentid");

        Intent intent;
        // Any non-null value is passed through unchecked as tournament.id.
        if (tournamentId != null) {
            intent = new Intents.Builder("tournamentInfo.VIEW").add(
                    "tournament.id",
                    tournamentId).toIntent();
        } else {
            // Analytics are logged only when falling back to the submenu, and each call to
            // toIntent logs again.
            Application.getAnalytics()
                    .log(new DiceEvents.TournamentLobbyShown(Enums.TournamentLobbyShownContext.deeplink));

            intent = new Intents.Builder("tournamentSubmenu.VIEW").toIntent();
        }
        return intent;
    }
}

/*
 * Deep-link action that resolves to the sit-and-go tournament info screen for the tierid
 * parameter, or to the tournament submenu otherwise.
 */
package com.renvifen.core.tournaments;

import android.content.Intent;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.util.dispatch.LinkAction;
import com.renvifen.dice.analytics.DiceEvents;

import java.util.Map;

import timber.log.Timber;

public class FastPlayLink extends LinkAction {
    public FastPlayLink(Map<String, String> params) {
        super(params);
    }

    @Override
    public Intent toIntent() {
        try {
            int tierId = Integer.parseInt(params.get("tierid"));
            // A numeric tier with no model falls through to the submenu, as a missing or
            // non-numeric tierid does. Example: tierid=4 with a known model returns an info intent
            // carrying 4 under fast.play.tier.id.
            if (SitAndGoManager.getInstance().getModelForTierId(tierId) != null) {
                return new Intents.Builder("sngTournamentInfo.VIEW").add("fast.play.tier.id", tierId).toIntent();
            }
        } catch (NumberFormatException e) {
            Timber.d(e.getMessage());
            Timber.i("Redirecting to Tournament Lobby...");
        }
        // The lobby-shown event is logged only on this fallback path.
        Application.getAnalytics().log(new DiceEvents.TournamentLobbyShown(Enums.TournamentLobbyShownContext.deeplink));
        return new Intents.Builder("tournamentSubmenu.VIEW").toIntent();
    }
}

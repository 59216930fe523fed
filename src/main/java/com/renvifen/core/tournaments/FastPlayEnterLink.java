/*
 * Deep-link action that starts a sit-and-go game for the tier named in the tierid parameter, while
 * its intent form only points at the tournament submenu.
 */
package com.renvifen.core.tournaments;

import android.content.Intent;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.util.dispatch.LinkAction;
import com.renvifen.dice.analytics.DiceEvents;

import java.util.Map;

import timber.log.Timber;

public class FastPlayEnterLink extends LinkAction {
    public FastPlayEnterLink(Map<String, String> params) {
        super(params);
    }

    @Override
    public Intent toIntent() {
        return new Intents.Builder("tournamentSubmenu.VIEW").toIntent();
    }

    @Override
    public void execute(BaseActivity baseActivity) {
        try {
            // A missing tierid also lands in the catch, because parsing null throws
            // NumberFormatException, and then no game is started. Example: tierid=7 starts tier 7
            // with the DeepLink context and the true flag.
            int tierId = Integer.parseInt(params.get("tierid"));
            SitAndGoManager.getInstance().startSitAndGoGame(baseActivity, tierId, Enums.StartContext.DeepLink, true);
        } catch (NumberFormatException e) {
            Timber.d(e.getMessage());
            Timber.i("Redirecting to Tournament Lobby...");
        }
        // Logged on both paths, after a started game as well as after a parse failure.
        Application.getAnalytics().log(new DiceEvents.TournamentLobbyShown(Enums.TournamentLobbyShownContext.deeplink));
    }
}

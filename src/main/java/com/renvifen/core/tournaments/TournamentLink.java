/*
 * Deep-link action for entering a tournament. toIntent returns the submenu intent and logs a
 * lobby-shown event, while execute enters a tournament directly. It uses the tournamentid
 * parameter when present, and otherwise picks the single current tournament of the requested type.
 * Both entry paths use the TournamentPromo start context.
 */
package com.renvifen.core.tournaments;

import android.content.Intent;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.dispatch.LinkAction;
import com.renvifen.dice.analytics.DiceEvents;

import java.util.List;
import java.util.Map;

public class TournamentLink extends LinkAction {
    public TournamentLink(Map<String, String> params) {
        super(params);
    }

    @Override
    public Intent toIntent() {
        Application.getAnalytics()
                .log(new DiceEvents.TournamentLobbyShown(Enums.TournamentLobbyShownContext.deeplink));
        return new Intents.Builder("tournamentSubmenu.VIEW").toIntent();
    }

    @Override
    public boolean prefersRedirect() {
        return false;
    }

    @Override
    public void execute(BaseActivity activity) {
        String tournamentId = params.get("tournamentid");
        // Without an id, the tournamenttype parameter selects which current tournaments are
        // considered.
        if (tournamentId == null) {
            Enums.TournamentType type = getType();
            List<TournamentDto> tournaments = Tournaments.getCurrentTournaments(type);
            // Only a single match is entered. With zero or several matches nothing is entered and
            // a forced update is requested instead, which bypasses the five-minute throttle but
            // not the credentials check.
            if (!tournaments.isEmpty() && tournaments.size() == 1) {
                Tournaments.enterTournament(tournaments.get(0), activity, Enums.StartContext.TournamentPromo);
            } else {
                Tournaments.update(true);
            }
        } else {
            // An explicit id is entered without consulting tournamenttype or the current list.
            Tournaments.enterTournament(tournamentId, activity, Enums.StartContext.TournamentPromo);
        }
    }

    /**
     * Example: tournamenttype=2 is parsed and passed to TournamentType.valueOf(2), which decides
     * how a number maps to a type.
     */
    private Enums.TournamentType getType() {
        String contextParameter = params.get("tournamenttype");
        // A missing or non-numeric tournamenttype defaults to DAILY.
        try {
            return contextParameter != null ? Enums.TournamentType.valueOf(Integer.parseInt(contextParameter)) : Enums.TournamentType.DAILY;
        } catch (NumberFormatException e) {
            return Enums.TournamentType.DAILY;
        }
    }
}

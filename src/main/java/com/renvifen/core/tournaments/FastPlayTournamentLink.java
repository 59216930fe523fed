/*
 * A link action that passes its bundle to LinkAction but ignores it for routing, and always
 * resolves to an intent for the event lobby view.
 */
package com.renvifen.core.tournaments;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class FastPlayTournamentLink extends LinkAction {
    public FastPlayTournamentLink(Map<String, String> bundle) {
        super(bundle);
    }

    @Override
    public Intent toIntent() {
        return new Intents.Builder("eventLobby.VIEW").toIntent();
    }
}

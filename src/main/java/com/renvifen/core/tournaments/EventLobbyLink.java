/*
 * Deep-link action whose toIntent reads none of its parameters and returns an intent for the
 * eventLobby.VIEW action, built through Intents.Builder with no extras.
 */
package com.renvifen.core.tournaments;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class EventLobbyLink extends LinkAction {
    public EventLobbyLink(Map<String, String> params) {
        super(params);
    }

    @Override
    public Intent toIntent() {
        return new Intents.Builder("eventLobby.VIEW").toIntent();
    }
}

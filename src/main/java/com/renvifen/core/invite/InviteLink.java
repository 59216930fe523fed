/*
 * Link action that ignores its link data and always maps to an intent opening the invite.VIEW
 * screen.
 */
package com.renvifen.core.invite;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class InviteLink extends LinkAction {
    public InviteLink(Map<String, String> linkData) {
        super(linkData);
    }

    @Override public Intent toIntent() {
        return new Intents.Builder("invite.VIEW").toIntent();
    }
}

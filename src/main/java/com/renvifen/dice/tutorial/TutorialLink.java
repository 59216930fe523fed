/*
 * Turns a dispatched link into an Intent for the "tutorial.VIEW" action; the intent is built from
 * that action name alone, whatever parameters the link carried.
 */
package com.renvifen.dice.tutorial;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class TutorialLink extends LinkAction {

    public TutorialLink(Map<String, String> parameters) {
        super(parameters);
    }

    @Override
    public Intent toIntent() {
        return new Intents.Builder("tutorial.VIEW").toIntent();
    }
}

/*
 * A flow step that builds a "home.VIEW" intent and passes it to the flow's
 * startActivityIfDifferent for the given activity.
 */
package com.renvifen.core.modules.flow.steps;

import android.app.Activity;

import com.renvifen.core.Intents;
import com.renvifen.core.modules.flow.FlowStep;

public class StartHomeActivity extends FlowStep {
    @Override
    public void execute(Activity activity) {
        flow.startActivityIfDifferent(activity, new Intents.Builder("home.VIEW").toIntent());
    }
}

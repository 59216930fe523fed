/*
 * Opens the tutorial game screen as soon as the activity is created, then logs an analytics event
 * for the tutorial start.
 */
package com.renvifen.core.modules.newUserExperience;

import android.os.Bundle;

import com.renvifen.core.Intents;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.analytics.Analytics;

/**
 * Create an empty activity and start our tutorial from the onCreate function
 */
public class TutorialActivity extends BaseActivity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intents.Builder sampleGameIntent = new Intents.Builder ("game.VIEW");
        sampleGameIntent.add ("game.isTutorial", true);
        // Passes true when FlowManager reports that no flow is running; the game screen reads it
        // under the game.isTutorialFromHelp key.
        sampleGameIntent.add("game.isTutorialFromHelp", !FlowManager.isFlowRunning());
        startActivity (sampleGameIntent.toIntent());

        // startActivity only queues the launch, so this event is logged before the game screen
        // appears.
        log (Analytics.MIXPANEL_tutorial_start);
    }
}

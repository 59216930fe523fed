/*
 * Shows the splash screen for at least a minimum time, then routes to the tutorial or the home
 * screen. onCreate logs a one-time install event and preloads game summaries. It then schedules
 * goHome for whatever part of the minimum duration is left. setContentView is a no-op here and
 * createFragment returns null.
 */
package com.renvifen.core.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.EntryActivity;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.dice.free.R;

public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getCanonicalName();
    /**
     * Minimum time the splash stays up, in milliseconds, read from resources.
     */
    private final long splashDurationMs = Res.getInteger(R.integer.splash_min_length);
    private final Handler handler = new Handler();
    /**
     * Posted once from onCreate; calling goHome is the only thing the splash does when the delay
     * ends.
     */
    private final Runnable delayedDismiss = new Runnable() {
        @Override
        public void run() {
            goHome();
        }
    };

    @Override
    public void setContentView(int layoutResID) { } // prevent SuperClass from setting view


    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // Taken before super.onCreate, so all setup time counts toward the minimum.
        long entryTime = System.currentTimeMillis();

        super.onCreate(savedInstanceState);
        // The install event is logged only when the LimitedEvent has not yet occurred, and that
        // event is marked before logging.
        if (!LimitedEvent.hasOccurred("app_install")) {
            LimitedEvent.occur("app_install");
            Application.getAnalytics().log(new OtherEvents.Install());
        }

        // Pre-load the summary models
        GameManager.getSummaries();

        // Make sure we only show the splash screen image for a min amount of time
        long splashTime = Math.max(0, splashDurationMs - (System.currentTimeMillis()-entryTime));
        // With a 2000 ms minimum and 500 ms of setup, the delay is 1500 ms. If setup takes over
        // 2000 ms, Math.max clamps the delay to 0.
        handler.postDelayed(delayedDismiss, splashTime );
    }

    @Override
    protected void initialSetup() {

    }

    @Override
    protected Fragment createFragment() {
        return null;
    }

    /**
     * Starts the tutorial while it is unfinished, unless this launch came from the tutorial flow.
     * Otherwise it starts home and forwards any deep-link extra. Both paths fade between screens.
     */
    private void goHome(){
        if(!Preferences.getInstance().isFinishedTutorial() && !getIntent().getBooleanExtra("com.renvifen.dice.tutorial.tutorial_flow.extra.from_tutorial", false)) {
            Intents.Builder dest = new Intents.Builder("tutorial.VIEW");
            startActivity(dest.toIntent());
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            Intent home = new Intents.Builder("home.VIEW").toIntent();
            if (getIntent().hasExtra(EntryActivity.KEY_DEEP_LINK)) {
                home.putExtra(EntryActivity.KEY_DEEP_LINK, getIntent().getStringExtra(EntryActivity.KEY_DEEP_LINK));
            }

            startActivity(home);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

}

/*
 * Hosts a GameFragment. Before super.onCreate it picks the theme and, if the resources ask for it,
 * a fullscreen window with no title. It keeps the screen awake for a configured time after onStart
 * and after each user interaction, restarting that countdown each time. Intents with the game.VIEW
 * action are sent to onNewIntent on this activity.
 */
package com.renvifen.core.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.renvifen.core.Intents;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.GameFragment;

import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends BaseActivity {

    private static final String TAG = GameActivity.class.getCanonicalName();

    private Timer mScreenOffTimer;
    private int mScreenOnInterval;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // setTheme has to run before super.onCreate so the chosen theme is in place before any
        // content is created.
        if(InventoryManager.isNewCurrencyEnabled()) {
            setTheme(R.style.Theme_Activity_default_NoShadowAndNoHomeIcon);
        }

        boolean shouldHideStatusBar = getResources().getBoolean(R.bool.hide_status_bar_in_game);
        // Android only accepts window features before content is added, so this block also runs
        // before super.onCreate.
        if (shouldHideStatusBar) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);

        // Keep-screen-on time in milliseconds. A value of zero or less turns the timer off, so the
        // screen follows the system timeout.
        mScreenOnInterval = getResources().getInteger(R.integer.screen_on_duration_in_ms);
    }

    @Override
    protected BaseFragment createFragment() {
        return new GameFragment();
    }

    @Override
    public void recreate() {
        initialSetup();
        super.recreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startScreenOnTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopScreenOnTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets FLAG_KEEP_SCREEN_ON and schedules a one-shot Timer that clears the flag after
     * mScreenOnInterval. For example, with 30000 the screen may sleep 30 seconds after the last
     * interaction.
     */
    private void startScreenOnTimer() {
        if (mScreenOnInterval > 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mScreenOffTimer = new Timer();
            TimerTask screenOffTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's background thread, so the flag is cleared
                    // on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });
                }
            };
            mScreenOffTimer.schedule(screenOffTimerTask, mScreenOnInterval);
        }
    }

    @Override
    public void onUserInteraction() {
        // Cancelling the old timer before starting a new one restarts the countdown on every
        // interaction instead of stacking tasks.
        stopScreenOnTimer();
        startScreenOnTimer();
    }

    private void stopScreenOnTimer() {
        if (mScreenOffTimer != null) {
            // Cancel only drops the pending task. The keep-screen-on flag stays as it was, so
            // stopping never clears it.
            mScreenOffTimer.cancel();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (Intents.isTargetAction(intent, "game.VIEW")) {
            // handle the game in this activity instead of starting a new one
            onNewIntent(intent);
        } else {
            super.startActivity(intent);
        }
    }

    private IntentHandler gameInterceptHandler = new IntentHandler() {};
}

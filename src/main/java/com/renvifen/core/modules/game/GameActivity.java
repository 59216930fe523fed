/*
 * Hosts the game screen and connects it to the interstitial ad manager, the system sound stream
 * and the end-of-turn overlay. A static kill flag, shared by every instance, lets any code ask for
 * the next instance that is created or resumed to finish at once. onCreate makes the window
 * fullscreen for games other than DICE, prepares the interstitial manager and inflates the layout.
 * onResume and onPause are paired: the first registers this activity as the dialog context, mutes
 * the system stream and installs an intent handler on the overlay, and the second undoes the first
 * two. The forfeit and rematch flags only decide which menu items are visible.
 */
package com.renvifen.core.modules.game;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.interstitial.InterstitialManager;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.IntentHandler;

public class GameActivity extends BaseActivity {
    private static final String TAG = GameActivity.class.getCanonicalName();
    /**
     * Set by kill() and cleared by revive(), or by the first instance that finds it true in
     * onCreate or onResume and finishes, so each kill() closes one instance.
     */
    private static boolean killed;
    /**
     * The setters for these flags do not refresh the menu; a new value is applied the next time
     * onCreateOptionsMenu or onPrepareOptionsMenu runs.
     */
    private boolean showForfeit;
    private boolean showRematch;

    public static void kill() {
        killed = true;
    }

    public static void revive() {
        killed = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this runs ahead of
        // super.onCreate; requesting them later throws.
        if (Config.GAME != Enums.Games.DICE) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                           WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);

        if (killed) {
            finish();
            killed = false;
        } else {
            if (Config.GAME == Enums.Games.DICE) {
                // For DICE the launching intent must pass the interstitial check, or the activity
                // closes before any layout is set; other games initialise the manager here
                // instead.
                if (!Application.verifyInterstitialManager(getIntent())) {
                    finish();
                    return;
                }
            } else {
                InterstitialManager.init(this);
            }
            setContentView(R.layout.game_activity);

            // The ad log overlay appears only in test mode or debug builds; a NoSuchFieldError
            // raised while resolving the layout or calling showAdLog is ignored so the screen
            // still opens.
            if (Config.isTestMode() || Config.DEBUG) {
                try {
                    InterstitialManager.getInstance().showAdLog((RelativeLayout) findViewById(R.id.gameBaseLayout));
                } catch (NoSuchFieldError e) {
                    // NOOP
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item visibility follows the current flags, but only when the base class lets the menu
        // show.
        if (!super.onCreateOptionsMenu(menu)) return false;
        menu.findItem(R.id.menu_forfeit).setVisible(showForfeit);
        menu.findItem(R.id.menu_rematch).setVisible(showRematch);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!super.onPrepareOptionsMenu(menu)) return false;
        MenuItem forfeit = menu.findItem(R.id.menu_forfeit);
        if (forfeit != null) {
            forfeit.setVisible(showForfeit);
        }
        MenuItem rematch = menu.findItem(R.id.menu_rematch);
        if (rematch != null) {
            rematch.setVisible(showRematch);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the kill check because an instance that was only paused is resumed without
        // passing through onCreate again.
        if (killed) {
            finish();
            killed = false;
        } else {
            InterstitialManager.getInstance().setDialogLaunchContext(this);
            AudioManager m = (AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE);
            m.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            // Gives the overlay the handler below, so "game.VIEW" intents it handles are routed
            // back into this activity.
            EndOfTurnOverlayFragment.setIntentHandler(gameInterceptHandler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        InterstitialManager.getInstance().unsetDialogLaunchContext();
        AudioManager m = (AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE);
        m.setStreamMute(AudioManager.STREAM_SYSTEM, false);
    }

    public void setShowForfeit(boolean showForfeit) {
        this.showForfeit = showForfeit;
    }

    public void setShowRematch(boolean showRematch) {
        this.showRematch = showRematch;
    }

    /**
     * Claims a "game.VIEW" intent by posting it to onNewIntent on the content view's queue, so it
     * runs after the current callback returns; any other action, or a missing content view,
     * returns false and leaves the intent unclaimed.
     */
    private IntentHandler gameInterceptHandler = new IntentHandler() {

        @Override
        public boolean handleIntent(final Intent intent) {
            boolean isGameInterceptHandled = false;
            if (Intents.isTargetAction(intent, "game.VIEW")) {
                View content = findViewById(android.R.id.content);
                if (content != null) {
                    content.post(new Runnable() {
                        @Override
                        public void run() {
                            onNewIntent(intent);
                        }
                    });
                    isGameInterceptHandled = true;
                }
            }
            return isGameInterceptHandled;
        }
    };
}

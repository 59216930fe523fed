/*
 * Shared activity base that keeps the attached BaseFragments and, after pruning detached ones,
 * passes intents, broadcasts, focus changes, menu items, back presses and activity results to each
 * of them. onCreate registers a local broadcast receiver for push, inventory, achievement and exit
 * actions, and onDestroy removes it. onPause and onResume share a limited-event key, so a resume
 * after enough idle minutes counts as a new app open and may lead to a promo. Back presses go to
 * overlays, then the flow, then the fragments, before the default behaviour.
 */
package com.renvifen.core.modules.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.facebook.Session;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Update;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.ConfigManager;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.util.opens.OpensManager;
import com.renvifen.jarcore.GameContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base activity from which other activities should extend.
 */
public abstract class BaseActivity extends FragmentActivity implements OnActivityResultObservable {

    /**
     * Every BaseFragment attached here, in attach order. Fragments no longer attached to this
     * activity are dropped before each fan-out below walks it.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    /**
     * Walks from the end so that removing by index does not skip the next entry. Any fragment
     * whose activity is now null or a different activity is dropped.
     */
    private void pruneFragments() {
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).getActivity() != this) {
                fragments.remove(i);
            }
        }
    }

    private final static String TAG = BaseActivity.class.getCanonicalName();

    /**
     * Key that onPause records and onResume measures against to decide whether this resume starts
     * a new session.
     */
    private static final String EVENT_BASEACTIVITY_ONPAUSE = "EVENT_BASEACTIVITY_ONPAUSE";

    protected LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must use this same
     * instance.
     */
    BroadcastReceiver mReceiver;

    /**
     * Used when the android_inactivity_minutes_for_new_session setting is absent.
     */
    private static final int DEFAULT_INACTIVITY_MINUTES_FOR_NEW_SESSION = 5;

    /**
     * When true, onResume skips all promo handling, including the promo.id extra.
     */
    private boolean isPromoFlowActivity = false;
    
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Pruning first keeps the list from holding fragments that have since left this activity.
        pruneFragments();
        try {
            // The contains check stops a re-attached fragment from being added twice. A fragment
            // that is not a BaseFragment fails the cast and is only logged, so it never receives
            // the events passed on below.
            if (!fragments.contains(fragment)) {
                fragments.add((BaseFragment) fragment);
            }
        }
        catch(ClassCastException e) {
            GameContext.getInstance().log().e(TAG, "Couldn't add fragment: " + fragment.toString() + ": " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without an action are ignored entirely. They neither replace getIntent(), which
        // onResume reads for promo.id, nor reach the fragments.
        if (intent != null && intent.getAction() != null) {
            setIntent(intent);
            pruneFragments();
            for (BaseFragment fragment : fragments) {
                fragment.onNewIntent(intent);
            }
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renvifen.core.push.NEW_TURN");
		filter.addAction("com.renvifen.core.push.NEW_MESSAGE");
        filter.addAction("com.renvifen.core.push.ADMIN_MESSAGE");
        filter.addAction("com.renvifen.core.inventory.INVENTORY_CHANGE_EVENT");
        filter.addAction("com.renvifen.core.modules.achievements.ACHIEVEMENT_CHANGE_EVENT");
        filter.addAction(new Intents.Builder("game.EXIT").getAction());

        // Each matching broadcast goes to this activity's onAction first and then to every
        // attached fragment, with the same action and extras.
        mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
                BaseActivity.this.onAction(intent.getAction(), intent.getExtras());
                pruneFragments();
                for (BaseFragment fragment : fragments) {
                    fragment.onAction(intent.getAction(), intent.getExtras());
                }
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
				
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ConfigManager.getInstance().load(false);
		
		// Sends the launching intent through onNewIntent so it is filtered the same way and
		// reaches any fragments already restored by super.onCreate.
		if (getIntent() != null) {
			onNewIntent(getIntent());
		}
        Application.getAnalytics().onActivityCreate(this);

        // Initializes the Facebook helper singleton
        FacebookHelper.getInstance();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LimitedEvent.occur(EVENT_BASEACTIVITY_ONPAUSE);
        OverlayManager.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Compares the time since the last pause event with the configured minutes, 5 when the
        // setting is missing. A true result counts this resume as a new app open.
        boolean startNewSession = LimitedEvent.sinceIntervalInMinutes(EVENT_BASEACTIVITY_ONPAUSE, 
        		Settings.getInt("android_inactivity_minutes_for_new_session", DEFAULT_INACTIVITY_MINUTES_FOR_NEW_SESSION));

        if (startNewSession) {
            OpensManager.open(true);
            Application.getAnalytics().log(Analytics.APP_open);
        }

        Intent intent = getIntent();
        if(!isPromoFlowActivity) {
            if(intent != null && intent.hasExtra("promo.id")) {
                // Forcing the flag here affects only PromoController, because the open and
                // analytics logging above have already run with the earlier value.
                startNewSession = true; // Show promo
                // Since hasExtra was checked, -1 comes back only when the extra is present but is
                // not an int.
                PromoController.setForceLaunchPromo(intent.getIntExtra("promo.id", -1));
            }

            PromoController.onResume(this, startNewSession);
        }
        OverlayManager.onResume(this);
        
        // The forced-update dialog is shown only while the activity is not finishing. Its message
        // and button text fall back to resource strings when the settings are missing.
        if (!isFinishing()) {
            if (Settings.getBoolean("force_update", false)) {
                Update.showUpdateDialog(this,
                        Settings.getString("force_update_text", Application.getContext().getString(R.string.need_update_msg, Config.GAME_NAME)),
                        Settings.getString("force_update_button_text", Application.getContext().getString(R.string.go_to_store))
                );
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        pruneFragments();
        for (BaseFragment baseFragment : fragments) {
            baseFragment.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Application.getAnalytics().onActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Application.getAnalytics().onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Application.getAnalytics().onActivityDestroy(this);
        // Pairs with the registration in onCreate; without it the local broadcast manager would
        // keep delivering to a destroyed activity.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * Default for broadcasts that a subclass does not handle: it only logs. Fragments receive the
     * same action afterwards either way.
     */
    protected void onAction(String action, Bundle extras) {
        GameContext.getInstance().log().d(TAG, "Unhandled action: " + action);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the global menu hidden while a flow is running.
        if(FlowManager.isFlowRunning()) {
            return false;
        }
        else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.global, menu);
            return true;
        }
    }

    /**
     * Starts the activity with a forward slide; onBackPressed plays the reverse pair.
     */
    public void openIntent(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        boolean isHandled = false;

        pruneFragments();
        // Every fragment is offered the item, even after one has handled it, so more than one
        // fragment can act on it.
        for (BaseFragment fragment : fragments) {
            if(fragment.onOptionsItemSelected(item)) {
                isHandled = true;
            }
        }

        // The built-in destinations run only if no fragment claimed the item.
        if(!isHandled) {
            if (itemId == R.id.menu_store) {
                Intents.Builder storeIntent = new Intents.Builder("store.VIEW");
                startActivity(storeIntent.toIntent());
            }
            else if (itemId == R.id.menu_help) {
                Intents.Builder helpIntent = new Intents.Builder("help.VIEW");
                startActivity(helpIntent.toIntent());
            }
            else if (itemId == R.id.menu_new_game) {
                Intents.Builder newGameMenuIntent = new Intents.Builder("newGameMenu.VIEW");
                startActivity(newGameMenuIntent.toIntent());
            }
            else if (itemId == R.id.menu_game_list) {
                Intents.Builder homeIntent = new Intents.Builder("home.VIEW");
                startActivity(homeIntent.toIntent());
            }
            else if (itemId == R.id.menu_settings) {
                Intents.Builder settingsIntent = new Intents.Builder("settings.VIEW");
                startActivity(settingsIntent.toIntent());
            }
        }

        // Reports the item as handled even when its id matches none of the cases.
        return true;
    }

    @Override
    public void onBackPressed() {
    	// Logged on every press, before anything decides whether to consume it.
    	log(Analytics.ANDROID_back);
        // Overlays get the press first, then the flow, then the fragments. The default back
        // behaviour and the reverse slide run only when none of them consume it, and every
        // fragment is asked.
        boolean isHandled = OverlayManager.onBackPressed(this);

        if(!isHandled) {
            isHandled = FlowManager.onBackPressed(this);
            if(!isHandled) {
                pruneFragments();
                for (BaseFragment fragment : fragments) {
                    if (fragment.onBackPressed()) {
                        isHandled = true;
                    }
                }

                if (!isHandled) {
                    super.onBackPressed();
                    overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
                }
            }
        }
    }

    /**
     * Holds one listener per request code; registering the same code again replaces the earlier
     * listener.
     */
    private Map<Integer, OnActivityResultListener> onActivityResultListeners = new HashMap<>();

    @Override
    public void registerOnActivityResultListener(int request, OnActivityResultListener onActivityResultListener) {
        onActivityResultListeners.put(request, onActivityResultListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fragments see every result first, then the listener registered for this request code,
        // then the active Facebook session if there is one.
        pruneFragments();
        for (BaseFragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        if (onActivityResultListeners.containsKey(requestCode)) {
            onActivityResultListeners.get(requestCode).onActivityResult(resultCode, data);
        }
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Read in onResume, so it must be set before the activity resumes to affect that resume.
     */
    public void setPromoFlowActivity(boolean promoFlowActivity) {
        isPromoFlowActivity = promoFlowActivity;
    }

    protected void log(AnalyticsEvent event) {
        Application.getAnalytics().log(event);
    }

    protected void log(AnalyticsEvent event, Params params) {
        Application.getAnalytics().log(event, params);
    }

    public void showSpinner() {
        SpinnerHelper.showSpinner(this);
    }

    public void showSpinner(String customText) {
        SpinnerHelper.showSpinner(this, customText);
    }

    public void hideSpinner() {
        SpinnerHelper.hideSpinner();
    }

    /**
     * Receives the result for a request code registered through registerOnActivityResultListener,
     * after the fragments have been given the same result.
     */
    public interface OnActivityResultListener {
        public void onActivityResult(int resultCode, Intent data);
    }
}

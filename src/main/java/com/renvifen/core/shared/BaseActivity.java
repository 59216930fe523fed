/*
 * Serves as the shared base for the app's fragment-hosting screens. It builds the content layout,
 * adds one fragment from createFragment on first creation, and routes back presses, new intents
 * and activity results to the visible BaseFragment instances. Across the lifecycle it starts a new
 * session when enough time has passed since the last pause, replays analytics events and deep
 * links carried as intent extras and then removes them, and shows a forced update when one is
 * required. It holds a purchasing manager created lazily and destroyed on each pause, and a Google
 * Play games helper rebuilt on each start. It is registered on the application event bus from
 * onCreate to onDestroy to react to achievement, sign-in and force-update events.
 */
package com.renvifen.core.shared;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.helpshift.Helpshift;
import com.leanplum.activities.LeanplumFragmentActivity;
import com.cydero.ads.logging.LogActivity;
import com.cydero.services.auth.FacebookHelper;
import com.cydero.services.auth.GooglePlayAuthHelper;
import com.cydero.services.util.OnActivityResultListener;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.achievements.datasource.GoogleAchievementMetadataDto;
import com.renvifen.core.forceUpdate.ForceUpdateManager;
import com.renvifen.core.help.HShift;
import com.renvifen.core.home.AbstractHomeActivity;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.scratchers.Scratchers;
import com.renvifen.core.splash.SplashActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.LimitedQueue;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.reporting.ReportController;
import com.renvifen.core.util.config.ConfigManager;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.core.util.dispatch.LinkAction;
import com.renvifen.core.util.opens.OpensManager;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.widgets.WinMoment;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.tutorial.TutorialActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseActivity extends LeanplumFragmentActivity implements OnActivityResultObservable, WinMoment.WinMomentListener {
    public static final int GET_ACCOUNTS_PERMISSION_GOOGLE_PLUS_REQUEST_CODE = 10;
    private static final String TAG = BaseActivity.class.getCanonicalName();

    /**
     * Maps a request code to the single callback run from onActivityResult; entries are never
     * removed there, so a code keeps its callback until it is put again.
     */
    protected SparseArray<OnActivityResultListener> onActivityResultListeners = new SparseArray<OnActivityResultListener>();
    BroadcastReceiver mReceiver;
    protected Handler handler;
    protected GooglePlayAuthHelper googlePlayAuthHelper;
    private boolean isPromoFlowActivity = false;
    private static final String EVENT_BASEACTIVITY_ONPAUSE = "EVENT_BASEACTIVITY_ONPAUSE";
    private static final int BACKPRESS_TRACKING_PERIOD_MS = 1000;
    private static final int BACKPRESS_LIMIT = 3;

    /** a fixed length queue for tracking seconds where multiple back presses were clicked **/
    private static LimitedQueue<Long> limitedBackPressCountQueue = new LimitedQueue<Long>(BACKPRESS_LIMIT);
    /**
     * Null between onPause and the next onResume or getPurchasingManager call; read it through
     * getPurchasingManager so it is created first.
     */
    private GenericPurchasingManager purchasingManager;

    /**
     * @return the Google Play auth helper
     */
    public GooglePlayAuthHelper getGameHelper() {
        return googlePlayAuthHelper;
    }

    private WinMoment currentlyShowingWinMoment;

    public static void incrementBackPressLimit() {
        // Records the press time in milliseconds; isBackPressLimitExceeded counts on the queue
        // holding only the newest BACKPRESS_LIMIT entries.
        limitedBackPressCountQueue.add(new Date().getTime());
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every layout set through this override gets the action bar padding, so screens without
        // an action bar must call removeTopPadding or showActionBar(false).
        super.setContentView(layoutResID);
        setTopPadding();
    }

    /**
     * This method adds padding to the top of the content for the action bar.
     */
    public void setTopPadding() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
        // Padding goes on the shared android.R.id.content container, so it pushes down every view
        // added to it, not only the layout just set.
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
//         Subtracting 5 dp from the action bar height
            int padding = getActionBarHeight() - Utils.pixelsFromDp(5);
            root.setPadding(0, padding, 0, 0);
        }
    }


    public void removeTopPadding() {
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        root.setPadding(0, 0, 0, 0);
    }

    public void showActionBar(boolean show) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (show) {
                actionBar.show();
                setTopPadding();
            } else {
                actionBar.hide();
                removeTopPadding();
            }
        }
    }

    public int getActionBarHeight() {
        int result = 0;
        TypedValue tv = new TypedValue();
        // Returns 0 when the theme does not define actionBarSize, which makes setTopPadding's
        // padding negative by the 5 dp amount.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            result = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return result;
    }

    /**
     * uses a FIFO queue that is BACKPRESS_LIMIT entries long. if the first in the list was within the
     * tracking period, then the limit has been reached
     *
     * @return has the user backed out many times  within a given period of seconds
     */
    public static boolean isBackPressLimitExceeded() {
        // Until BACKPRESS_LIMIT presses have been recorded the limit cannot be reached.
        if (limitedBackPressCountQueue.size() == BACKPRESS_LIMIT) {
            long oldestInQueue = limitedBackPressCountQueue.getFirst();
            long cutOff = new Date().getTime() - BACKPRESS_TRACKING_PERIOD_MS;

            // For example, presses at 0, 300 and 700 ms give a cutoff of -300 at 700 ms, and 0 is
            // later than that, so the limit is hit; presses at 0, 1200 and 1500 give a cutoff of
            // 500, so it is not.
            if (oldestInQueue > cutOff) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called only from initialSetup, that is only when the activity is created without saved
     * state; it must not return null, since setArguments is called on the result.
     */
    protected abstract Fragment createFragment();

    public GenericPurchasingManager getPurchasingManager() {
        initializePurchasingManager();
        return purchasingManager;
    }

    private void initializePurchasingManager() {
        if (purchasingManager == null) {
            purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        }
    }

    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without an action are ignored entirely: they do not replace getIntent and do not
        // reach fragments or deep-link handling.
        if (intent != null && intent.getAction() != null) {
            // Replaces the stored intent so that onResume's analytics pass and later getIntent
            // calls see the new extras.
            setIntent(intent);
            for (BaseFragment f : getBaseFragments()) {
                f.onNewIntent(intent);
            }
            processIntentForDeeplink(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the overridden setContentView, so the top padding is applied here as well.
        setContentView(R.layout.activity_home);

        // With saved state the fragment manager restores the earlier fragment itself, so adding
        // another here would stack a second one on R.id.root.
        if (savedInstanceState == null) {
            initialSetup();
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        handler = new Handler();
        // Config loading, Facebook helper creation and reporting run 100 ms later on the main
        // thread, after onCreate has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConfigManager.getInstance().load(false);
                FacebookHelper.getInstance();
                if (Preferences.getInstance().isLoggedIn()) {
                    ReportController.report(false);
                }
            }
        }, 100);

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
        }
        registerForEvents();

        // Runs only after the fragment add has been committed and the bus registration is done, so
        // link actions find the activity set up.
        processIntentForDeeplink(getIntent());

        // Without credentials, any screen other than home, tutorial or splash opens the home
        // screen; this activity itself is not finished.
        if (!Preferences.haveCredentials() && !(this instanceof AbstractHomeActivity) && !(this instanceof TutorialActivity) && !(this instanceof SplashActivity)) {
            startActivity(new Intents.Builder("home.VIEW").toIntent());
        }
    }

    protected void initialSetup() {
        Fragment fragment = createFragment();
        Bundle args = getIntent().getExtras();
        // Extras are passed on as the fragment's arguments; an empty Bundle stands in when the
        // intent has none, so the fragment never sees null arguments.
        fragment.setArguments(args == null ? new Bundle() : args);
        getSupportFragmentManager().beginTransaction().add(R.id.root, fragment).commit();
    }

    protected final void processIntentForDeeplink(Intent intent) {
        if (intent.hasExtra(DeepLink.KEY_URI)) {
            String uri = intent.getStringExtra(DeepLink.KEY_URI);
            DeepLink deepLink = DeepLink.get(uri);
            // A link with no action does nothing, but its extra is still removed below.
            LinkAction action = deepLink.getAction();
            if (action != null) {
                action.execute(this);
            }
            // Removing the extra keeps the same link from running again when this intent is
            // processed later, for example after onNewIntent or a recreate.
            intent.removeExtra(DeepLink.KEY_URI);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause destroys the purchasing manager, so each resume builds a fresh one.
        initializePurchasingManager();
        checkNewSession();
        processIntentForAnalytics(getIntent());

        if (!isFinishing() && ForceUpdateManager.getInstance().isUpdateRequired()) {
            ForceUpdateManager.showForceUpdate(this, ForceUpdateManager.getInstance().getResponse());
        }
    }

    private void checkNewSession() {
        // Asks LimitedEvent whether the configured number of inactivity minutes has passed since
        // the pause event that onPause records; because every BaseActivity shares that key, moving
        // between screens does not start a new session.
        boolean startNewSession = LimitedEvent.sinceInterval(EVENT_BASEACTIVITY_ONPAUSE, Settings.getMutableInt(R.integer.android_inactivity_minutes_for_new_session), TimeUnit.MINUTES);

        if (startNewSession) {
            OpensManager.open(true);

            StandardEvents.AppOpen appOpen = new StandardEvents.AppOpen();
            Application.getAnalytics().log(appOpen);

            LimitedEvent.occur("APP_SESSION_START");

            // Subscribers get the resuming activity inside the event.
            Application.getEventBus().post(new SessionStartEvent(this));
        }
    }

    @Override
    protected void onPause() {
        // Must be recorded on every pause, since checkNewSession measures inactivity from this
        // moment.
        LimitedEvent.occur(EVENT_BASEACTIVITY_ONPAUSE);
        if (purchasingManager != null) {
            purchasingManager.destroy();
        }
        purchasingManager = null;
        super.onPause();
    }

    private void processIntentForAnalytics(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            ArrayList<Parcelable> events = extras.getParcelableArrayList("com.renvifen.core.analytics.notificationfireable");
            if (events != null) {
                for (Parcelable p : events) {
                    // Every element of the list is cast to Event, so the extra must hold only
                    // Event parcelables.
                    Event event = (Event) p;
                    Application.getAnalytics().log(event);
                }
                // Removed after logging so a later resume with the same intent does not log the
                // events twice.
                intent.removeExtra("com.renvifen.core.analytics.notificationfireable");
            }
        }
    }

    public void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus or the focused view is not attached to a window.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onStart() {
        onStartGooglePlayServices();
        super.onStart();
    }

    private void onStartGooglePlayServices() {
        if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)) {
            // A new helper is built on every start while the setting is on, replacing the one from
            // the previous start.
            googlePlayAuthHelper = new GooglePlayAuthHelper(this, 3);
            googlePlayAuthHelper.setup(gameHelperListener);
            if (Preferences.getInstance().isSignedIntoGooglePlayGames()) {
                // Connect on start is requested only when an earlier sign-in was recorded in
                // preferences.
                googlePlayAuthHelper.setConnectOnStart(true);
            }
        }
        // Also covers a helper kept from an earlier start when the setting has since been turned
        // off.
        if (googlePlayAuthHelper != null) {
            googlePlayAuthHelper.onStart(this);
        }
    }

    private GooglePlayAuthHelper.GameHelperListener gameHelperListener = new GooglePlayAuthHelper.GameHelperListener() {
        @Override
        public void onSignInFailed() {
            // Sign-in state is stored both under a preference key and through the Preferences
            // instance; the menu is then rebuilt so it reflects the new state.
            Preferences.set("googlePlayGamesSignedIn", false, true);
            Preferences.getInstance().setIsSignedIntoGooglePlayGames(false);
            invalidateOptionsMenu();
        }

        @Override
        public void onSignInSucceeded() {
            Preferences.set("googlePlayGamesSignedIn", true, true);
            Preferences.getInstance().setIsSignedIntoGooglePlayGames(true);
            invalidateOptionsMenu();
        }
    };

    @Override
    protected void onStop() {
        if (googlePlayAuthHelper != null) {
            googlePlayAuthHelper.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterForEvents();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);

        MenuItem google = menu.findItem(R.id.menu_google_leaderboard);
        if (google != null) {
            // The leaderboard entry is hidden whenever the menu is built, whatever the sign-in
            // state.
            google.setVisible(false);
        }
        // The ad log entry is shown only in debug builds.
        if (Config.DEBUG) {
            MenuItem adLogMenuItem = menu.findItem(R.id.menu_ad_log);
            adLogMenuItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu call, so the awards alert layout follows the
        // current achievement and vanity-item state.
        final MenuItem awardsMenuItem = menu.findItem(R.id.menu_awards);

        if (awardsMenuItem != null) {
            if (AchievementManager.getInstance().countReadyForCompletion() > 0 || VanityItemManager.getInstance().hasNewItems()) {
                // The alert layout is used when at least one achievement is ready to complete or
                // there are new vanity items.
                awardsMenuItem.setActionView(R.layout.ab_awards_alert);
            } else {
                awardsMenuItem.setActionView(R.layout.ab_awards);
            }
            // An item with a custom action view does not call onOptionsItemSelected by itself, so
            // taps on the view are routed there by hand.
            awardsMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOptionsItemSelected(awardsMenuItem);
                }
            });
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every id handled below is reported as consumed; other ids fall through to the
        // superclass.
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onHomePressed();
        } else if (id == R.id.menu_store) {
            Intent storeIntent = new Intents.Builder("store.tabbed.VIEW").toIntent().putExtra("pageIndex", 0);
            startActivity(storeIntent);
        } else if (id == R.id.menu_diamond) {
            Intent storeIntent = new Intents.Builder("achievements.VIEW").toIntent().putExtra("pageIndex", 1);
            startActivity(storeIntent);
        } else if (id == R.id.menu_help) {
            Helpshift.showFAQs(this, HShift.getConfig());
        } else if (id == R.id.menu_new_game) {
            Intents.Builder newGameMenuIntent = new Intents.Builder("newGameMenu.VIEW");
            startActivity(newGameMenuIntent.toIntent());
            overridePendingTransition(android.R.anim.fade_in, 0); // no exit animation
        } else if (id == R.id.menu_game_list) {
            Intents.Builder homeIntent = new Intents.Builder("home.VIEW");
            startActivity(homeIntent.toIntent());
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        } else if (id == R.id.menu_settings) {
            Intents.Builder settingsIntent = new Intents.Builder("settings.VIEW");
            startActivity(settingsIntent.toIntent());
        } else if (id == R.id.menu_awards) {
            Intents.Builder achievementIntent = new Intents.Builder("achievements.VIEW");
            startActivity(achievementIntent.toIntent());
        } else if (id == R.id.menu_ad_log) {
            startActivity(new Intent(this, LogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
        } else if (id == R.id.menu_scratchers) {
            // getPurchasingManager creates the manager first if this runs before onResume has done
            // so.
            Scratchers.getAndShow(this, getPurchasingManager(), "OverflowMenu", true, null);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Override this to add custom behavior, but call super.onHomePressed() eventually!
     */
    public void onHomePressed() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The press is counted before the check, so the current press is one of the
        // BACKPRESS_LIMIT presses being compared.
        incrementBackPressLimit();
        if (isBackPressLimitExceeded()) {
            // Reaching the limit finishes the activity directly, skipping both an open win moment
            // and any fragment handling.
            finish();
        } else if (currentlyShowingWinMoment != null) {
            currentlyShowingWinMoment.dismiss();

        } else {
            boolean  isHandled = false;
            // Every visible fragment is offered the press even after one has handled it; the
            // default back action runs only if none did.
            for (BaseFragment f : getBaseFragments()) {
                if (f.onBackPressed()) {
                    isHandled = true;
                }
            }
            if (!isHandled) {
                super.onBackPressed();
                // Uses the same slide as returning to the home screen in startActivity.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        }
    }

    // Registers a callback for results returned to this activity with the given request code
    @Override
    public void registerOnActivityResultListener(int request_code, OnActivityResultListener callback) {
        // SparseArray.put replaces any callback already held for this request code.
        onActivityResultListeners.put(request_code, callback);
    }

    @Override
    public void onActivityResult(int request, int response, Intent data) {
        // A result carrying home.EXIT closes this activity and skips all other result handling.
        if (data != null && data.getBooleanExtra("home.EXIT", false)) {
            finish();
        } else {
            // Results go first to the games helper, then to the superclass, then to the visible
            // fragments, then to the callback registered for the code, and last to the Facebook
            // callback manager.
            if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled) && googlePlayAuthHelper != null) {
                googlePlayAuthHelper.onActivityResult(request, response, data);
            }

            super.onActivityResult(request, response, data);
            for (BaseFragment fragment : getBaseFragments()) {
                fragment.onActivityResult(request, response, data);
            }
            //Notify the listener registered for this request code
            OnActivityResultListener listener = onActivityResultListeners.get(request);
            if (listener != null) {
                listener.onActivityResult(response, data);
            }
            FacebookHelper.getInstance().getCallbackManager().onActivityResult(request, response, data);
        }
    }

    protected void log(Event event) {
        Application.getAnalytics().log(event);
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

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Opening the home screen slides the other way from opening any other screen.
        if ("home.VIEW".equals(intent.getAction())) {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        } else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The transition is set before the start call here, unlike in startActivity.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public Fragment findFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isFinishingOrDestroyed() {
        // isDestroyed exists only from API level 17, so on older devices only isFinishing is
        // checked.
        return isFinishing() || (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed());
    }

    /**
     * Get all visible BaseFragments attached to this activity
     *
     * @return the visible BaseFragments
     */
    private List<BaseFragment> getBaseFragments() {
        List<BaseFragment> baseFragments = new ArrayList<BaseFragment>();
        // The support fragment manager can return null here, which yields an empty list.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Hidden or detached fragments are left out, so they receive no back presses, new
                // intents or activity results from this activity.
                if (fragment instanceof BaseFragment && fragment.isVisible()) {
                    baseFragments.add((BaseFragment) fragment);
                }
            }
        }
        return baseFragments;
    }

    public void removeContentView(View contentView) {
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        rootView.removeView(contentView);
    }


    /**
     * Catch-all subscriber on the application event bus; events reaching it are ignored.
     */
    public void onEvent(Object event) {
        /* receives unknown event */
    }

    public void sendToGoogleLeaderboard(int score) {
        // The score is dropped without notice unless both settings are on, the helper is signed in
        // and its client is connected.
        if ((Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)) && Settings.getMutableBoolean(R.bool.google_play_client_leaderboard_enabled) && googlePlayAuthHelper != null && googlePlayAuthHelper.isSignedIn()) {
            GoogleApiClient apiClient = googlePlayAuthHelper.getApiClient();
            if (apiClient != null && apiClient.isConnected()) {
                Games.Leaderboards.submitScore(apiClient, getResources().getString(R.string.google_play_leaderboard_id), score);
            }
        }
    }

    public void claimGoogleAchievement(GoogleAchievementMetadataDto googleAchievementMetadataDto) {
        if ((Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)) && Settings.getMutableBoolean(R.bool.google_play_client_achievements_enabled) && googlePlayAuthHelper != null && googlePlayAuthHelper.isSignedIn()) {

            GoogleApiClient apiClient = googlePlayAuthHelper.getApiClient();
            if (apiClient != null && apiClient.isConnected()) {
                String googleAchievementId = googleAchievementMetadataDto.getGoogleId();
                if (googleAchievementId != null) {
                    Games.Achievements.unlock(apiClient, googleAchievementId);
                    // After unlocking, the steps are set to the largest int value, so the
                    // achievement is pushed as far as the call allows when it is an incremental
                    // one.
                    Games.Achievements.setSteps(apiClient, googleAchievementId, Integer.MAX_VALUE);
                }
            }
        }
    }

    public void setStepsForGoogleAchievement(AchievementWithProgressDto achievementWithProgressDto) {
        if ((Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)) && Settings.getMutableBoolean(R.bool.google_play_client_achievements_enabled) && googlePlayAuthHelper != null && googlePlayAuthHelper.isSignedIn()) {
            GoogleApiClient apiClient = googlePlayAuthHelper.getApiClient();
            if (apiClient != null && apiClient.isConnected() && achievementWithProgressDto != null) {
                //Get Metadata:
                GoogleAchievementMetadataDto googleAchievementMetadataDto = achievementWithProgressDto.getGoogleMetadata();
                String googleAchievementId = null;
                if (googleAchievementMetadataDto != null) {
                    googleAchievementId = googleAchievementMetadataDto.getGoogleId();
                }
                if (googleAchievementId != null) {
                    int metadataProgress = achievementWithProgressDto.getMetricProgress();
                    if (achievementWithProgressDto.getId() == 64741) {
                        //Progress for this achievement is scaled by ten
                        metadataProgress = achievementWithProgressDto.getMetricProgress() * 10;
                    }
                    // Zero or negative progress is not sent, so no call is made until at least one
                    // step has been earned.
                    if (metadataProgress > 0) {
                        Games.Achievements.setSteps(apiClient, googleAchievementId, metadataProgress);
                    }
                }
            }
        }
    }

    public void onEventMainThread(AchievementManager.AchievementEvent event) {
        // setStepsForGoogleAchievement also checks sign-in and the client connection before
        // sending.
        if ((Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)) && Settings.getMutableBoolean(R.bool.google_play_client_achievements_enabled)) {
            AchievementWithProgressDto achievementWithProgressDto = event.achievement;
            if (achievementWithProgressDto != null) {
                setStepsForGoogleAchievement(achievementWithProgressDto);
            }
        }
    }

    public void onEvent(GooglePlayAuthHelper.GooglePlayGamesAuthenticationSuccessEvent event) {
        invalidateOptionsMenu();
    }

    public void onEvent(GooglePlayAuthHelper.GooglePlayGamesAuthenticationFailureEvent event) {
        invalidateOptionsMenu();
    }

    public void onEvent(GooglePlayAuthHelper.GooglePlayGamesAuthenticationCancelledEvent event) {
        // Only cancellation clears the stored sign-in state; the success and failure events above
        // only rebuild the menu.
        Preferences.set("googlePlayGamesSignedIn", false, true);
        Preferences.getInstance().setIsSignedIntoGooglePlayGames(false);
        invalidateOptionsMenu();
    }

    public void onEventMainThread(ForceUpdateManager.ForceUpdateEvent event) {
        // Covers a force-update response that arrives while the activity is already resumed;
        // onResume covers the case where it arrived earlier.
        if (event.getResponse() != null && event.getResponse().getIsRequired()) {
            ForceUpdateManager.showForceUpdate(this, event.getResponse());
        }
    }

    @Override
    public void onShow(WinMoment winMoment) {
        // Lets onBackPressed dismiss the win moment before anything else handles the press.
        currentlyShowingWinMoment = winMoment;
    }

    @Override
    public void onDismiss(WinMoment winMoment) {
        currentlyShowingWinMoment = null;
    }
}

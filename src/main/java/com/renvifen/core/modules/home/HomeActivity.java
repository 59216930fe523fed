/*
 * Main home screen. On creation it sends users without credentials to login, binds its views,
 * requests a banner ad or destroys the unused banner view, refreshes achievements, store items and
 * inventory, and locks the screen to portrait. A static killed flag, set on back press and cleared
 * by EntryActivity, makes the next onCreate or onResume finish at once, which is how a back press
 * closes the home, splash and game screens together. Each resume runs any pending deep link,
 * passes the intent to onNewIntent for games other than DICE, and runs the home-resume flow. The
 * two nested FlowStep classes dim the screen to spotlight the plus button and then undo it.
 */
package com.renvifen.core.modules.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.banner.BannerManager;
import com.renvifen.core.ads.interstitial.InterstitialManager;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.flow.FlowStep;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.overlay.overlays.ImageDialog;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.vendor.amazon.AmazonTestHarness;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.core.util.dispatch.LinkAction;
import com.renvifen.jarcore.ads.controller.AdController;

import java.util.List;

public class HomeActivity extends BaseActivity {
    private static final String TAG = HomeActivity.class.getCanonicalName();

    /**
     * Static, so it is shared by every instance; kill sets it, and revive or the first onCreate or
     * onResume that sees it clears it.
     */
    private static boolean killed = false;
    private BannerManager bannerManager;
    private ImageButton plusButton;
    private ImageButton statsButton;
    private MoPubView mopubBanner;
    private RelativeLayout homeLayout;
    private RelativeLayout homeBannerLayout;
    private View gameListFragmentShade;
    private View topBarShade;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before any layout is set so a flagged instance closes without doing work;
        // clearing the flag lets the next launch proceed normally.
        if (killed) {
            finish();
            killed = false;
            return;
        }

        // Finishing after starting login keeps back navigation from returning to an empty home
        // screen.
        if (!Preferences.haveCredentials()) {
            Intents.Builder builder = new Intents.Builder("login.VIEW");
            startActivity(builder.toIntent());
            finish();
            return;
        }
        
        setContentView(R.layout.home_activity);

        plusButton = (ImageButton) findViewById(R.id.plusButton);
        statsButton = (ImageButton) findViewById(R.id.statsButton);
        mopubBanner = (MoPubView) findViewById(R.id.mopubBanner);
        homeLayout = (RelativeLayout) findViewById(R.id.homeBaseLayout);
        homeBannerLayout = (RelativeLayout) findViewById(R.id.homeBannerLayout);
        gameListFragmentShade = (View) findViewById(R.id.gameListFragmentShade);
        topBarShade = (View) findViewById(R.id.topBarShade);

        // When ads are off, bannerManager stays null, which is why onDestroy checks it before
        // destroying.
        if (AdController.adsEnabled()) {
            bannerManager = new BannerManager(this, homeBannerLayout, mopubBanner, homeLayout);
            bannerManager.request();
        } else {
            mopubBanner.destroy();
        }

        if (AchievementManager.achievementsEnabled()) {
            AchievementManager.getInstance().update(false);
        }

        statsButton.setOnClickListener(statsButtonListener);
        plusButton.setOnClickListener(plusButtonListener);

        // The loaded list is not read here; the callback acts only when test mode runs against the
        // Amazon store.
        StoreHelper.getItems(new StoreListener() {
            @Override
            public void onCommoditiesLoaded(List<StoreCommodity> commodityList) {
            if (Config.isTestMode() && Config.STORE == Config.WBStore.AmazonMarketplace) {
                AmazonTestHarness.writeAmazonTestData();
            }
            }
        });

        InventoryManager.getInstance().populate(false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Only DICE sets up interstitials and starts the redirect intent obtained from Application
        // here; other games handle their intent in onResume instead.
        if (Config.GAME == Enums.Games.DICE) {
            InterstitialManager.init(this);
            Intent intent = Application.takeRedirectIntent();
            if (intent != null) {
                Log.d(TAG, "Continuing with intent: " + intent.getAction());
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeated here because an instance that was already created resumes without passing
        // through onCreate.
        if (killed) {
            finish();
            killed = false;
            return;
        }
        
        // Open target for deep link
        DeepLink deepLink = Application.getAndNullifyDeepLink();
        // An unsupported link is dropped without acting on it.
        if (deepLink != null && deepLink.isSupported()) {
            LinkAction linkAction = deepLink.getAction();
            if (linkAction != null) {
                // The action first gets to act on this activity; only if it returns false is its
                // intent started, and a null intent does nothing.
                if (!linkAction.execute(this)) {
                    Intent intent = linkAction.toIntent();
                    if (intent != null)
                        startActivity(intent);
                }
            }
        }

        if (Config.GAME != Enums.Games.DICE) {
            Intent intent = getIntent();
            // The intent is passed to onNewIntent on every resume, so the same intent can be
            // handled more than once.
            if (intent != null)
                onNewIntent(intent);
        }

        FlowManager.execute(Flow.InjectionPoint.HomeActivityOnResume, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The game-list item is hidden only when the base class built the menu; if super returns
        // false, no menu is shown.
        if (super.onCreateOptionsMenu(menu))
        {
            menu.findItem(R.id.menu_game_list).setVisible(false);
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerManager != null) {
            bannerManager.destroy();
        }
    }

      @Override
    public void onBackPressed() {
        // Flags all three screens so that each finishes the next time it is created or resumed;
        // the flags stay set until EntryActivity's revive calls or those checks clear them.
        GameActivity.kill();
        SplashActivity.kill();
        kill();
        finish();
    }

    public static void kill() {
        killed = true;
    }

    public static void revive() {
        killed = false;
    }

    private View.OnClickListener statsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TournamentController.tournamentsEnabled()) {
                Intents.Builder builder = new Intents.Builder("standings.VIEW");
                openIntent(builder.toIntent());
            } else {
                Intents.Builder builder = new Intents.Builder("stats.VIEW");
                openIntent(builder.toIntent());
            }
        }
    };


    private View.OnClickListener plusButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FlowManager.execute(Flow.InjectionPoint.HomeActivityPlusButtonPressed, null, HomeActivity.this);
            Intents.Builder builder = new Intents.Builder("newGameMenu.VIEW");
            openIntent(builder.toIntent());
            // Called after the new-game menu is started so that its entry slides in from the
            // bottom while home stays in place.
            overridePendingTransition(R.animator.push_bottom_in, R.animator.hold);
        }
    };

    /**
     * Flow step that spotlights the plus button. The cast throws ClassCastException if the step
     * runs on any activity other than HomeActivity.
     */
    public class PlusButtonOnly extends FlowStep {
        @Override
        public void execute(Activity activity) {
            HomeActivity homeActivity = (HomeActivity) activity;
            OverlayManager group = OverlayManager.getOrCreateOverlay(homeActivity);
            // ARGB with alpha 0xbf, which is 191 of 255, so the shades are about 75% opaque black.
            int bgColor = 0xbf000000;
            homeActivity.gameListFragmentShade.setBackgroundColor(bgColor);
            homeActivity.topBarShade.setBackgroundColor(bgColor);
            homeActivity.gameListFragmentShade.setVisibility(View.VISIBLE);
            homeActivity.topBarShade.setVisibility(View.VISIBLE);
            homeActivity.homeBannerLayout.setVisibility(View.GONE);
            // The overlay swallows every touch except on the plus button, points north at it and
            // shows the tutorial image centred.
            group.reset()
                    .consumeAllUiEvents()
                    .enable(homeActivity.plusButton)
                    .pointerTo(homeActivity.plusButton.getId(), OverlayManager.Direction.NORTH)
                    .dialog(new ImageDialog(R.drawable.box_tutorial_large).setPosition(OverlayManager.Position.CENTER));
        }
    }

    /**
     * Flow step that reverses PlusButtonOnly; the overlay is reset only if one exists, since
     * getOverlay can return null.
     */
    public class PlusButtonPressed extends FlowStep {
        @Override
        public void execute(Activity activity) {
            HomeActivity homeActivity = (HomeActivity) activity;
            OverlayManager group = OverlayManager.getOverlay(homeActivity);
            if (group != null)
                group.reset();
            homeActivity.gameListFragmentShade.setVisibility(View.GONE);
            homeActivity.topBarShade.setVisibility(View.GONE);
            homeActivity.homeBannerLayout.setVisibility(View.VISIBLE);
        }
    }
}

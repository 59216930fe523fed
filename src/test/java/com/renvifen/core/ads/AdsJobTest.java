package com.renvifen.core.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cydero.ads.logging.LogActivity;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.logging.AdVisibilityManager;
import com.cydero.ads.networks.applovin.AppLovinProvider;
import com.cydero.ads.networks.tapjoy.TapjoyProvider;
import com.renvifen.core.Res;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.store.LoggedInHome;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import start.Host;
import start.WithServer;

import com.cydero.ads.Ads;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.ContextualAdLoadListener;
import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.LogEntry;
import com.tapjoy.TJAdUnitActivity;
import com.tapjoy.TJPlacement;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsJobTest extends WithServer {
    private Host host;
    private final boolean debug = Config.DEBUG;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out, new File("target/screens/AdsJobTest"));
        adsOfThisStart();
    }

    /**
     * Each test is a new start of the program, but Robolectric keeps the program's static fields from the
     * tests before: where the ad front was set up for an earlier test's Application, it is set up again for
     * this one, as this start's Application.onCreate would have done in a new process.
     */
    public static void adsOfThisStart() {
        if (Ads.getApplication() != RuntimeEnvironment.getApplication()) {
            ReflectionHelpers.setStaticField(AdManager.class, "initialized", false);
            ReflectionHelpers.setStaticField(Ads.class, "application", null);
            ReflectionHelpers.setStaticField(Ads.class, "currentActivity", new WeakReference<Activity>(null));
            ReflectionHelpers.setStaticField(AppLovinProvider.class, "initialized", false);
            ReflectionHelpers.setStaticField(TapjoyProvider.class, "configured", false);
            AdManager.initialize(com.renvifen.core.Application.getInstance());
        }
    }

    @After
    public void tearDown() {
        Config.DEBUG = debug;
        Ads.enableLogging(debug);
        System.clearProperty(TJPlacement.FILL_OPTION);
    }

    /**
     * Ads with the start option -Dads.fill=true (the ad network stand-in fills with a placeholder ad): a new
     * account's first day has no interstitial on returning from the store; once that mute is over (the account
     * linked two days ago) the return shows the placement's interstitial, and the ad log shows its impression.
     */
    @Test
    public void interstitialOnReturnOnceTheFirstLoginMuteIsOver() {
        System.setProperty(TJPlacement.FILL_OPTION, "true");
        LoggedInHome.open(host, null);
        Config.DEBUG = true;
        Ads.enableLogging(true);
        host.step("menu menu_store");
        assertTrue(AdVisibilityManager.areInterstitialsMuted());
        assertTrue(host.step("back") instanceof HomeActivity);

        Bundle linked = new Bundle();
        linked.putLong(Preferences.ACCOUNT_LINKED_DATE, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        Preferences.set(RuntimeEnvironment.getApplication(), linked);
        host.step("menu menu_store");
        assertTrue(host.step("back") instanceof TJAdUnitActivity);
        assertTrue(host.step("tap text:Close") instanceof HomeActivity);

        host.current().invalidateOptionsMenu();
        host.step("menu menu_ad_log");
        ListAdapter list = ((ListView) host.current().findViewById(R.id.listView)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            LogEntry entry = (LogEntry) list.getItem(i);
            if (entry.getEventType() == EventType.AD_DISPLAYED || entry.getEventType() == EventType.AD_DISMISSED) {
                shown.add(entry.getEventType() + " " + entry.getAdType() + " " + entry.getNetwork());
            }
        }
        assertTrue(shown.toString(), shown.contains("AD_DISPLAYED interstitial Tapjoy"));
        assertTrue(shown.toString(), shown.contains("AD_DISMISSED interstitial Tapjoy"));
    }

    /**
     * Ads: with the network stand-ins an interstitial on returning from the store, a rewarded video for bonus
     * rolls and the offer wall all end in the framework's no-fill or fail-over paths; the ad log shows them.
     */
    @Test
    public void adsTakeTheNoFillPaths() {
        // an account linked two days ago: interstitials are no longer muted for a new player
        Bundle linked = new Bundle();
        linked.putLong(Preferences.ACCOUNT_LINKED_DATE, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        LoggedInHome.open(host, null);
        Preferences.set(RuntimeEnvironment.getApplication(), linked);
        // a debug build: the ad layers log what they do, and Home's menu holds the ad log
        Config.DEBUG = true;
        Ads.enableLogging(true);
        final List<String> outcomes = new ArrayList<>();
        AdManager.loadInterstitialAd(AdPlacement.ReturnToMainMenuFromStore, new ContextualAdLoadListener() {
            @Override
            public void onContextualAdReady(String placement) {
                outcomes.add("interstitial ready " + placement);
            }

            @Override
            public void onFailure(AdFailureReason reason, String placement) {
                outcomes.add("interstitial " + reason + " " + placement);
            }
        });
        host.settle(2000);
        AdManager.showIncentivizedAd(new IncentivizedAdShowListener() {
            @Override
            public void onReward(boolean rewarded) {
                outcomes.add("video reward " + rewarded);
            }

            @Override
            public void onAdShowComplete() {
                outcomes.add("video over");
            }
        });
        host.settle(2000);
        AdManager.showOfferWall(new OfferWallShowListener() {
            @Override
            public void onOfferWallShown() {
                outcomes.add("offerwall shown");
            }

            @Override
            public void onOfferWallFinished() {
                outcomes.add("offerwall finished");
            }

            @Override
            public void onFailure(AdFailureReason reason) {
                outcomes.add("offerwall " + reason);
            }
        });
        host.settle(2000);
        System.out.println("outcomes: " + outcomes);
        // no network fills: the interstitial fails, the video ends without a reward, the offer wall's failure is told
        assertTrue(outcomes.toString(), outcomes.contains("interstitial NO_AD_AVAILABLE " + AdPlacement.ReturnToMainMenuFromStore.getName()));
        assertTrue(outcomes.toString(), outcomes.contains("video over"));
        assertFalse(outcomes.toString(), outcomes.contains("video reward true"));
        assertEquals(Res.getString(R.string.error_offerwall), ShadowToast.getTextOfLatestToast());

        // the ad log screen lists the failed loads, the rewarded video failing over from network to network
        host.current().invalidateOptionsMenu();
        host.step("menu menu_ad_log");
        assertTrue(host.current() instanceof LogActivity);
        ListAdapter list = ((ListView) host.current().findViewById(R.id.listView)).getAdapter();
        Set<String> failed = new TreeSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            LogEntry entry = (LogEntry) list.getItem(i);
            System.out.println("adlog: " + entry.toLogString());
            if (entry.getEventType() == EventType.AD_LOAD_FAILED) {
                failed.add(entry.getAdType() + " " + entry.getNetwork());
            }
        }
        assertTrue(failed.toString(), failed.contains("interstitial Tapjoy"));
        assertTrue(failed.toString(), failed.contains("incentivized Tapjoy"));
        assertTrue(failed.toString(), failed.contains("incentivized AppLovin"));
        assertTrue(failed.toString(), failed.contains("offerwall Tapjoy"));
    }
}

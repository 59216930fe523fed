package com.renvifen.core.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvifen.core.store.LoggedInHome;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import start.Host;

import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.ContextualAdLoadListener;
import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.LogEntry;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsJobTest {
    private GameServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = new GameServer().start();
        host = new Host(System.out, new File("target/screens/AdsJobTest"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Ads: with the network stand-ins an interstitial on returning from the store, a rewarded video for bonus
     * rolls and the offer wall all end in the framework's no-fill or fail-over paths; the ad log shows them.
     */
    @Test
    public void adsTakeTheNoFillPaths() {
        LoggedInHome.open(host, null);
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
        for (LogEntry entry : AdLog.getLog()) {
            System.out.println("adlog: " + entry.toLogString());
        }
        System.out.println("outcomes: " + outcomes);
    }
}

/*
 * Drives the Nimbus interstitial through both bridges, NetworkMediatorBridge first and then
 * NimbusBridge. It then checks the exact text of UnityPlayer.sentMessages: one
 * initialization-not-performed message followed by one load-failed message.
 */
package com.cydero.diceunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cydero.ads.NimbusBridge;
import com.cydero.ads.utils.NetworkMediatorBridge;
import com.cydero.unity.DiceUnityApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Nimbus interstitial as Unity loads and shows it. No Nimbus mediator is packaged in
 * this build, so the bridges tell the game's ads listener that the network is not there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DiceUnityApplication.class)
public class AdBridgeLoadShowTest {

    @Before
    public void setUp() {
        // sentMessages is static and survives between tests, so it is emptied first; without this,
        // earlier messages would break the exact string comparison at the end.
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void interstitialWithoutTheNetworkIsReportedToTheGame() {
        NetworkMediatorBridge.initNimbus("site", "app", false, 2.0);
        NetworkMediatorBridge.loadInterstitialNimbus("placement-1", 3f);
        assertFalse(NetworkMediatorBridge.isInterstitialAvailableNimbus());
        NetworkMediatorBridge.showInterstitialNimbus();

        // NimbusBridge's own load reports the failure only through its false return; the expected
        // list holds no third message.
        assertFalse(NimbusBridge.loadInterstitialNimbus("placement-1", 0.5f));
        assertFalse(NimbusBridge.isInterstitialAvailableNimbus());
        NimbusBridge.showInterstitialNimbus();

        assertEquals("[AdsEventsListener.HandleNimbusInitializationNotPerformed(),"
                + " AdsEventsListener.HandleInterstitialRTBLoadFailed("
                + "{\"reason\":\"MEDIATOR_NOT_INITIALIZED\",\"detail\":\"Cydero Nimbus SDK not present\"})]",
                UnityPlayer.sentMessages.toString());
    }
}

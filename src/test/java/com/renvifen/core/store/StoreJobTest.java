package com.renvifen.core.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import start.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreJobTest {
    private GameServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = new GameServer().start();
        host = new Host(System.out, new File("target/screens/StoreJobTest"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Store: prices from /v3/iap/dice/all; a Google Play purchase ends unpaid and the user is told. */
    @Test
    public void googlePlayPurchaseEndsUnpaid() {
        Activity screen = LoggedInHome.open(host, "dice://store/open");
        assertEquals(StoreTabbedActivity.class, screen.getClass());
        assertNotNull(host.find("text:$0.99"));
        host.step("row id:storeItems 0");
        int rolls = InventoryManager.getQuantity(CommodityKey.BonusRolls);
        host.step("tap id:buy");
        // the billing stand-in answers unpaid: the user is told, and nothing is credited
        String told = ShadowToast.getTextOfLatestToast();
        System.out.println("told: " + told);
        assertNotNull(told);
        assertEquals(rolls, InventoryManager.getQuantity(CommodityKey.BonusRolls));
    }
}

package com.renvifen.core.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.renvifen.core.Res;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;

import com.renvifen.dice.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import start.Host;
import start.WithServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreJobTest extends WithServer {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out, new File("target/screens/StoreJobTest"));
    }

    /** Store: prices from /v3/iap/dice/all; a Google Play purchase ends unpaid and the user is told. */
    @Test
    public void googlePlayPurchaseEndsUnpaid() {
        Activity screen = LoggedInHome.open(host, "dice://store/open");
        assertEquals(StoreTabbedActivity.class, screen.getClass());
        assertNotNull(host.find("text:$3.99"));
        host.step("row id:storeItems 0");
        int rolls = InventoryManager.getQuantity(CommodityKey.BonusRolls);
        host.step("tap id:buy");
        // the billing stand-in answers unpaid: the user is told, and nothing is credited
        String told = ShadowToast.getTextOfLatestToast();
        System.out.println("told: " + told);
        assertNotNull(told);
        assertEquals(rolls, InventoryManager.getQuantity(CommodityKey.BonusRolls));
    }

    /** Store: when the payment goes through (test code's billing service), the server credits the pack. */
    @Test
    public void paidPurchaseIsCredited() throws Exception {
        PaidBilling billing = PaidBilling.install();
        LoggedInHome.open(host, "dice://store/open");
        host.step("row id:storeItems 0");
        int rolls = InventoryManager.getQuantity(CommodityKey.BonusRolls);
        host.step("tap id:buy");
        billing.pay(host.current());
        host.settle(3000);
        // the receipt went to the server, which credited it; the program then consumed the purchase
        assertTrue(billing.sku().startsWith("bonus_rolls"));
        assertTrue(server.requests().toString(), server.requests().contains("POST /v3/iap/dice"));
        assertEquals(1, billing.consumed.size());
        assertTrue(InventoryManager.getQuantity(CommodityKey.BonusRolls) > rolls);
    }

    /** Store: on the Scratchers tab, its row 0 (3 Scratchers) is the pack bought, not the out-of-sight Bonus Rolls tab's. */
    @Test
    public void scratchersTabPackIsBought() throws Exception {
        PaidBilling billing = PaidBilling.install();
        LoggedInHome.open(host, "dice://store/open");
        host.step("child id:tabIndicator 1");
        host.step("row id:storeItems 0");
        host.step("tap id:buy");
        assertEquals("scratcher_3", billing.sku());
    }

    /** Restore purchases in Settings: the billing stand-in owns nothing, so nothing is sent or credited. */
    @Test
    public void restorePurchasesFindsNone() {
        LoggedInHome.open(host, null);
        int rolls = InventoryManager.getQuantity(CommodityKey.BonusRolls);
        host.step("menu menu_settings");
        // the settings list is longer than the screen: its restore row is tapped where it is
        PreferenceFragment settings = (PreferenceFragment) host.current().getFragmentManager().findFragmentById(android.R.id.content);
        Preference restore = settings.findPreference(Res.getString(R.string.settings_preference_key_restore_purchases));
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == restore) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
            }
        }
        host.settle(2000);
        assertFalse(server.requests().contains("POST /v3/iap/dice"));
        assertEquals(rolls, InventoryManager.getQuantity(CommodityKey.BonusRolls));
    }
}

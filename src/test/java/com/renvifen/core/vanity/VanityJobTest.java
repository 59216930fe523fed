package com.renvifen.core.vanity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvifen.core.store.LoggedInHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import start.Host;
import start.WithServer;

import com.renvifen.core.achievements.AwardsActivity;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VanityJobTest extends WithServer {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out, new File("target/screens/VanityJobTest"));
    }

    /**
     * Vanity dice: the collection on the Awards tab lists the dice on offer; one is unlocked with game currency
     * (as the detail view's confirm does) and equipped.
     */
    @Test
    public void browseBuyAndEquip() {
        Activity screen = LoggedInHome.open(host, "dice://game/vanitydice/open");
        assertEquals(AwardsActivity.class, screen.getClass());
        CommodityKey ruby = CommodityKey.fromString("VanityDice.Ruby");
        assertTrue(VanityItemManager.getInstance().getAllVanityItems(VanityDomain.VanityDice).containsKey(ruby));

        final List<StoreCommodity> offer = new ArrayList<>();
        StoreHelper.fetchStoreCommodities(new StoreListener() {
            @Override
            public void onCommoditiesLoaded(List<StoreCommodity> commodities) {
                offer.addAll(StoreHelper.getCommoditiesForKey(ruby));
            }
        }, true);
        for (int i = 0; i < 20 && offer.isEmpty(); i++) {
            host.settle(200);
        }
        StoreCommodity price = offer.get(0);
        int diamonds = InventoryManager.getQuantity(CommodityKey.DiamondDice);
        GenericPurchasingManager.getDefaultPurchasingManagerForCommodity(price).purchase(screen, price);
        for (int i = 0; i < 20 && InventoryManager.getQuantity(ruby) == 0; i++) {
            host.settle(200);
        }
        assertEquals(1, InventoryManager.getQuantity(ruby));
        assertEquals(diamonds - (int) price.getPrice(), InventoryManager.getQuantity(CommodityKey.DiamondDice));

        final List<String> equipped = new ArrayList<>();
        VanityItem die = VanityItemManager.getInstance().getAllVanityItems(VanityDomain.VanityDice).get(ruby);
        VanityItemManager.getInstance().equipItem(VanityDomain.VanityDice, die, new VanityItemManager.VanityItemActionCallback() {
            @Override
            public void onSuccess() {
                equipped.add("ok");
            }

            @Override
            public void onFailure() {
                equipped.add("failed");
            }
        });
        for (int i = 0; i < 20 && equipped.isEmpty(); i++) {
            host.settle(200);
        }
        assertEquals("[ok]", equipped.toString());
        assertEquals(ruby, VanityItemManager.getInstance().getEquippedVanityItem(VanityDomain.VanityDice).getCommodityKey());
        host.show();
    }
}

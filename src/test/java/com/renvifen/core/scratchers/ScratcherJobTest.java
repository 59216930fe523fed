package com.renvifen.core.scratchers;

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

import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.scratchers.interfaces.ScratcherDelegate;
import com.renvifen.core.shared.BaseActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratcherJobTest extends WithServer {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out, new File("target/screens/ScratcherJobTest"));
    }

    /**
     * Scratchers: a card earned (the rewarded-video credit), the scratcher screen opened from the menu, the card
     * scratched: the prize (the commodity priced in scratchers) is credited and the card spent.
     */
    @Test
    public void earnAndScratch() {
        BaseActivity home = (BaseActivity) LoggedInHome.open(host, null);
        InventoryManager.incentivizedVideoScratcher();
        for (int i = 0; i < 20 && ScratcherController.getScratcherCount() == 0; i++) {
            host.settle(200);
        }
        assertEquals(1, ScratcherController.getScratcherCount());
        host.step("menu menu_scratchers");

        int rolls = InventoryManager.getQuantity(CommodityKey.BonusRolls);
        final List<StoreCommodity> prize = new ArrayList<>();
        InventoryLineItem card = InventoryManager.getLineItemsForCategory(CommodityCategoryKey.Scratchers).get(0);
        final ScratcherController[] controller = new ScratcherController[1];
        controller[0] = new ScratcherController(home, card, new ScratcherDelegate() {
            @Override
            public void onInventoryError() {
            }

            @Override
            public void onAwardDetermined(StoreCommodity award) {
                controller[0].redeem();
            }

            @Override
            public void onRedeemInitiated(List<StoreCommodity> creditedItems) {
            }

            @Override
            public void onRedeemSuccess(List<StoreCommodity> creditedItems) {
                prize.addAll(creditedItems);
            }

            @Override
            public void onRedeemFailure() {
            }
        });
        controller[0].determineAwards();
        for (int i = 0; i < 20 && prize.isEmpty(); i++) {
            host.settle(200);
        }
        assertEquals(1, prize.size());
        host.settle();
        assertEquals(0, ScratcherController.getScratcherCount());
        assertEquals(rolls + prize.get(0).getQuantity(), InventoryManager.getQuantity(CommodityKey.BonusRolls));
    }
}

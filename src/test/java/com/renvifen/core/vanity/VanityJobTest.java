package com.renvifen.core.vanity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvifen.core.store.LoggedInHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import start.Host;
import start.WithServer;

import com.renvifen.core.achievements.AwardsActivity;
import com.renvifen.core.game.JobSetup;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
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
     * The dice collection on the Awards tab features the dice on sale (each an achievement's reward too).
     * From its detail one is bought with Diamond Dice and equipped; a dearer one is refused with too few left; the
     * classic die's detail unequips the bought one.
     */
    @Test
    public void browseBuyAndEquip() {
        Activity screen = LoggedInHome.open(host, "dice://game/vanitydice/open");
        assertEquals(AwardsActivity.class, screen.getClass());
        CommodityKey ruby = CommodityKey.fromString("VanityDice.Ruby");
        int diamonds = InventoryManager.getQuantity(CommodityKey.DiamondDice);
        host.step("tap text:Ruby");
        host.step("tap text:Unlock 5");
        host.step("tap id:confirm_button");
        for (int i = 0; i < 20 && InventoryManager.getQuantity(ruby) == 0; i++) {
            host.settle(200);
        }
        assertEquals(1, InventoryManager.getQuantity(ruby));
        assertEquals(diamonds - 5, InventoryManager.getQuantity(CommodityKey.DiamondDice));
        host.step("tap text:Equip these dice");
        host.find("text:Equipped");
        assertEquals(ruby, VanityItemManager.getInstance().getEquippedVanityItem(VanityDomain.VanityDice).getCommodityKey());

        // past the social die (the Facebook connect's), the gold die costs 8, more than the 5 left: refused, nothing bought
        host.step("tap text:Previous");
        // the social die's Previous (the page on screen's: the pages of the pager keep theirs)
        host.step("tap text:Previous");
        host.step("tap text:Unlock 8");
        assertNotNull(host.find("text:Oops!"));
        assertEquals(1, server.requests().stream().filter("POST /v3/iap/dice/internal"::equalsIgnoreCase).count());

        host.step("back");
        host.step("back");
        // the classic die: the first cell of the collection's first row (after the featured header and its title)
        host.step("scroll id:vanity_items_grid 2");
        host.step("child id:vanity_items_grid 0 0");
        host.step("tap text:Equip these dice");
        host.settle(1000);
        assertNull(VanityItemManager.getInstance().getEquippedVanityItem(VanityDomain.VanityDice));
        assertTrue(server.requests().contains("DELETE /v4/vanity/dice"));
    }

    /**
     * Frames: the frames page lists the locked frames, each an achievement's reward; the first, the social
     * frame, offers the Facebook connect, after which the program equips the social die and frame that the
     * connected account owns (the server refused them before: 403 "You don't own").
     */
    @Test
    public void socialFrameComesWithTheFacebookConnect() {
        Set<Object> earlier = JobSetup.inFlight();
        LoggedInHome.open(host, "dice://game/vanityframe/open");
        for (int i = 0; i < 20 && VanityItemManager.getInstance().getLockedVanityItems(VanityDomain.VanityFrames).isEmpty(); i++) {
            host.settle(200);
        }
        host.settle(1000);
        // the frames' tab (the awards may open on the tab last shown)
        host.step("child id:tabIndicator 0");
        host.step("scroll id:vanity_items_grid 4");
        host.step("child id:vanity_items_grid 0 0");
        host.step("tap text:Connect with Facebook");
        for (int i = 0; i < 20 && Collections.frequency(server.requests(), "POST /v4/vanity/dice") < 2; i++) {
            host.settle(200);
        }
        // The connect also refetches the equipped items, and an answer sent before the equips may land after
        // them (the program's own race: the last answer wins); the next refetch, as on the next login, has them
        // once all its answers are in.
        JobSetup.settle(earlier, 15000);
        VanityItemManager.getInstance().fetchAllVanityItems();
        JobSetup.settle(earlier, 15000);
        assertEquals(VanityItem.SOCIAL_FRAME, VanityItemManager.getInstance().getEquippedVanityItem(VanityDomain.VanityFrames));
        assertEquals(VanityItem.SOCIAL_DIE, VanityItemManager.getInstance().getEquippedVanityItem(VanityDomain.VanityDice));
    }
}

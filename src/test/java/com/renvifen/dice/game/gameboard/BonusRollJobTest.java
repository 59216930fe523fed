package com.renvifen.dice.game.gameboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.renvifen.core.ads.AdsJobTest;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.JobSetup;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.dice.free.R;
import com.tapjoy.TJAdUnitActivity;
import com.tapjoy.TJPlacement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import start.Host;
import start.WithServer;

/**
 * Bonus rolls and do-overs in a game: after the third roll a bonus roll from the inventory, then a do-over
 * of the turn (the first free, the next ones paid in Diamond Dice) that brings a fresh pool; with no bonus
 * rolls left the roll button offers to get more, which opens the currency store, and the board offers a rewarded
 * video (the start option -Dads.fill=true: the ad network stand-in fills) that credits a bonus roll,
 * which the bonus-roll dialog then tells.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BonusRollJobTest extends WithServer {

    @After
    public void tearDown() {
        System.clearProperty(TJPlacement.FILL_OPTION);
    }

    @Test
    public void bonusRollsAndDoOversThenGetMoreOpensTheStoreOrAVideo() {
        System.setProperty(TJPlacement.FILL_OPTION, "true");
        AdsJobTest.adsOfThisStart();
        JobSetup.tutorialDone();
        JobSetup.Remote.guest(server.getBaseUrl(), "Bob");
        JobSetup.guest("Ann");
        String gameId = JobSetup.challenge("Bob");
        JobSetup.Remote ann = JobSetup.Remote.deviceUser(server.getBaseUrl());
        assertEquals(3, inventory(ann, "BonusRoll"));
        assertEquals(10, inventory(ann, "DiamondDice"));

        Host host = new Host(System.out, new File("target/screens/bonus-rolls"));
        host.launch(null);
        host.step("tap text:Bob");
        assertEquals(GameActivity.class, host.current().getClass());

        for (int doOver = 1; doOver <= 3; doOver++) {
            int[] pool = GameManager.getGame(gameId).getPlayer1().getRolledDice();
            roll(host, 3);
            // the three rolls are used: the roll button offers a bonus roll from the inventory
            assertEquals(text(R.string.bonus_roll), label(host));
            closeNotes(host);
            int rolls = InventoryManager.getQuantity(CommodityKey.BonusRolls);
            tap(host, "rollButton");
            assertEquals(rolls - 1, InventoryManager.getQuantity(CommodityKey.BonusRolls));

            // then a do-over of the turn: the server hands a fresh pool and the turn starts again
            ready(host, "doOverButton");
            closeNotes(host);
            tap(host, "rollButton");
            until(host, "the turn starts again", () -> !Arrays.equals(pool, GameManager.getGame(gameId).getPlayer1().getRolledDice())
                    && text(R.string.roll).equals(label(host)));
            assertEquals(3 - doOver, inventory(ann, "BonusRoll"));
            // the first do-over of a game is free, the next cost 5 Diamond Dice each
            assertEquals(doOver == 1 ? 10 : 15 - 5 * doOver, inventory(ann, "DiamondDice"));
        }

        // no bonus rolls left: after the three rolls the button offers to get more, which opens the store
        roll(host, 3);
        assertTrue(label(host).startsWith(text(R.string.get_more)));
        tap(host, "rollButton");
        host.show();
        assertNotEquals(GameActivity.class, host.current().getClass());
        assertEquals("StoreTabbedActivity", host.current().getClass().getSimpleName());

        // back on the board, its video offer: the video watched past the network's 12 seconds credits a bonus roll
        assertEquals(GameActivity.class, host.step("back").getClass());
        assertTrue(host.step("tap id:incentivizedButton") instanceof TJAdUnitActivity);
        host.settle(12500);
        assertEquals(GameActivity.class, host.step("tap text:Close").getClass());
        until(host, "the bonus roll credited", () -> text(R.string.bonus_roll).equals(label(host)));
        assertEquals(1, inventory(ann, "BonusRoll"));
        // once the ad is gone and the board back, the bonus-roll dialog follows over it
        assertEquals(text(R.string.dialog_incentivized_award_bonus_roll),
                ((TextView) host.find("id:textViewBonusRollWin")).getText().toString());
    }

    private static void roll(Host host, int times) {
        for (int i = 0; i < times; i++) {
            tap(host, "rollButton");
        }
    }

    /** Closes the one-time notes on bonus rolls that cover the board in the first turn, as a player would. */
    private static void closeNotes(Host host) {
        for (Dialog note = host.topDialog(); note != null && note.findViewById(R.id.closeButton) != null; note = host.topDialog()) {
            host.step("tap id:closeButton");
        }
    }

    private static String label(Host host) {
        return ((TextView) host.find("id:rollButton").findViewById(R.id.button)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The user's quantity of a commodity on the server. */
    private static int inventory(JobSetup.Remote user, String key) {
        for (JsonElement item : user.call("GET", "/v3/inventory/dice", null).getAsJsonObject("Data").getAsJsonArray("Items")) {
            if (key.equals(item.getAsJsonObject().get("CommodityKey").getAsString())) {
                return item.getAsJsonObject().get("Quantity").getAsInt();
            }
        }
        return 0;
    }

    private static void tap(Host host, String id) {
        ready(host, id);
        host.step("tap id:" + id);
    }

    /** Waits while the program works until the view shows and takes taps. */
    private static void ready(Host host, String id) {
        int res = RuntimeEnvironment.getApplication().getResources().getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName());
        until(host, id + " to tap on", () -> {
            View view = host.current().findViewById(res);
            return view != null && view.isShown() && view.isEnabled();
        });
    }

    private static void until(Host host, String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + "\n" + host.show(), System.currentTimeMillis() < end);
            host.settle(100);
        }
    }
}

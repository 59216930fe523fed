/*
 * Checks TournamentDto rules on objects parsed from server-shaped JSON by the program's
 * deserializing Gson instance. Start, LastEntry and End are written as /Date(ms)/ values offset
 * from the current time, and HasFreeEntry and EntryCost come from the arguments. getMyEntryCost
 * chooses among the listed costs by what InventoryManager holds, so each test sets quantities
 * through own before asking. isEnterable and isExpired are judged from the three times alone.
 */
package com.renvifen.core.tournaments.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.api.JsonParser;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tournament entry rules: the entry cost checked against the inventory, and the entry window. */
@RunWith(RobolectricTestRunner.class)
public class TournamentEntryRulesTest {
    /**
     * One hour in milliseconds, the unit of every time offset below.
     */
    private static final long HOUR = 3600_000L;
    /**
     * Two costs in list order: 5 Diamond Dice first, then 1 Bonus Roll.
     */
    private static final String COSTS = "[{\"Key\":\"DiamondDice\",\"Quantity\":5,\"CategoryKey\":\"DiamondDice\"},"
            + "{\"Key\":\"BonusRoll\",\"Quantity\":1,\"CategoryKey\":\"BonusRolls\"}]";

    /** A tournament as the server sends it, with its times relative to now. */
    private static TournamentDto tournament(long start, long lastEntry, long end, boolean freeEntry, String costs) {
        // All three times are offset from one clock reading; for example, start -HOUR and
        // lastEntry HOUR give a window that opened an hour ago and closes in an hour.
        long now = System.currentTimeMillis();
        String json = "{\"PlayerData\":{\"HasFreeEntry\":" + freeEntry + "},\"TournamentMetadata\":{\"Id\":\"daily\",\"Type\":1,"
                + "\"Start\":\"\\/Date(" + (now + start) + ")\\/\",\"LastEntry\":\"\\/Date(" + (now + lastEntry) + ")\\/\","
                + "\"End\":\"\\/Date(" + (now + end) + ")\\/\",\"EntryCost\":" + costs + "}}";
        return JsonParser.getDeserializingInstance().fromJson(json, TournamentDto.class);
    }

    private static void own(CommodityKey key, CommodityCategoryKey category, int quantity) {
        // Adjusts by the difference from the current quantity so the inventory ends at exactly the
        // given amount: holding 3 and asking for 1 adjusts by -2.
        InventoryManager.adjust(key, category, quantity - InventoryManager.getQuantity(key));
    }

    @Test
    public void theEntryCostIsTheFirstOneTheInventoryCovers() {
        TournamentDto t = tournament(-HOUR, HOUR, 2 * HOUR, false, COSTS);
        // With no Diamond Dice but one Bonus Roll, only the second cost is covered, so it is the
        // one returned.
        own(CommodityKey.DiamondDice, CommodityCategoryKey.DiamondDice, 0);
        own(CommodityKey.BonusRolls, CommodityCategoryKey.BonusRolls, 1);
        assertEquals(CommodityKey.BonusRolls, t.getMyEntryCost().getKey());
        // Once 5 Diamond Dice are held, the first listed cost is covered and takes precedence over
        // the Bonus Roll.
        own(CommodityKey.DiamondDice, CommodityCategoryKey.DiamondDice, 5);
        assertEquals(CommodityKey.DiamondDice, t.getMyEntryCost().getKey());
    }

    @Test
    public void withNothingCoveredTheFirstVisibleCostIsShown() {
        // 4 Diamond Dice fall one short of 5 and no Bonus Roll is held, so neither cost is
        // covered.
        own(CommodityKey.DiamondDice, CommodityCategoryKey.DiamondDice, 4);
        own(CommodityKey.BonusRolls, CommodityCategoryKey.BonusRolls, 0);
        TournamentCommodity cost = tournament(-HOUR, HOUR, 2 * HOUR, false, COSTS).getMyEntryCost();
        assertEquals(CommodityKey.DiamondDice, cost.getKey());
        // The quantity shown is the cost's full 5, not the shortfall of 1.
        assertEquals(5, cost.getQuantity());
    }

    @Test
    public void aFreeEntryOrAnAffordableHiddenCostShowsNoCost() {
        // Three Bonus Rolls cover the hidden 1-roll cost used in the second case.
        own(CommodityKey.BonusRolls, CommodityCategoryKey.BonusRolls, 3);
        // HasFreeEntry true gives no cost even though costs are listed.
        assertNull(tournament(-HOUR, HOUR, 2 * HOUR, true, COSTS).getMyEntryCost());
        // The only cost is hidden and the inventory covers it, so null comes back.
        assertNull(tournament(-HOUR, HOUR, 2 * HOUR, false,
                "[{\"Key\":\"BonusRoll\",\"Quantity\":1,\"CategoryKey\":\"BonusRolls\",\"IsHidden\":true}]").getMyEntryCost());
    }

    @Test
    public void entryIsOpenFromTheStartToTheLastEntry() {
        // Started an hour ago, last entry in an hour: open.
        assertTrue(tournament(-HOUR, HOUR, 2 * HOUR, false, COSTS).isEnterable());
        // Starts in an hour: not yet open.
        assertFalse(tournament(HOUR, 2 * HOUR, 3 * HOUR, false, COSTS).isEnterable());
        // Last entry passed an hour ago while the end is an hour away: closed to entry yet not
        // expired.
        TournamentDto closing = tournament(-2 * HOUR, -HOUR, HOUR, false, COSTS);
        assertFalse(closing.isEnterable());
        assertFalse(closing.isExpired());
        // End passed an hour ago.
        assertTrue(tournament(-3 * HOUR, -2 * HOUR, -HOUR, false, COSTS).isExpired());
    }
}

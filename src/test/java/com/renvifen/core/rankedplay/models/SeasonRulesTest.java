/*
 * Builds Season objects from JSON with the program's deserializing parser and checks them against
 * Rank objects that carry only wins and a master win streak. Every season shares the two-tier
 * TIERS fragment, and the season helper splices any extra fields, such as an EndDate, after it.
 * One test covers expiry with no end date, a future end date and a past one. The other traces
 * which tier and level, and which next one, a rank has reached.
 */
package com.renvifen.core.rankedplay.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.api.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ranked play seasons: the season window, and the tier and level a player's wins and master win streak have reached. */
@RunWith(RobolectricTestRunner.class)
public class SeasonRulesTest {
    /** Two tiers (from 0 and from 10 wins with a streak of 2), each with levels at 0/3 and 10/15 wins. */
    private static final String TIERS = "\"Tiers\":["
            + "{\"TierThresholdReward\":{\"Threshold\":{\"Wins\":0,\"WinStreak\":0}},\"Levels\":[" + level(0, 0) + "," + level(3, 0) + "]},"
            + "{\"TierThresholdReward\":{\"Threshold\":{\"Wins\":10,\"WinStreak\":2}},\"Levels\":[" + level(10, 2) + "," + level(15, 2) + "]}]";

    /**
     * One level object whose threshold needs both the given wins and the given streak.
     */
    private static String level(int wins, int streak) {
        return "{\"ThresholdRewards\":{\"Threshold\":{\"Wins\":" + wins + ",\"WinStreak\":" + streak + "}}}";
    }

    /**
     * The extra fields are appended right after the TIERS array, so a non-empty argument must
     * begin with a comma.
     */
    private static Season season(String more) {
        return JsonParser.getDeserializingInstance().fromJson("{\"SeasonKey\":\"s1\"," + TIERS + more + "}", Season.class);
    }

    private static Rank rank(int wins, int streak) {
        Rank rank = new Rank();
        rank.setWins(wins);
        rank.setMasterWinStreak(streak);
        return rank;
    }

    @Test
    public void aSeasonHasExpiredOnlyPastItsEndDate() {
        // The current time is read once. End dates one minute either side of it keep the check
        // clear of the time the parsing takes.
        long now = System.currentTimeMillis();
        assertFalse(season("").hasExpired());
        assertFalse(season(",\"EndDate\":\"/Date(" + (now + 60000) + ")/\"").hasExpired());
        assertTrue(season(",\"EndDate\":\"/Date(" + (now - 60000) + ")/\"").hasExpired());
    }

    @Test
    public void theTierAndLevelReachedNeedBothWinsAndStreak() {
        Season season = season("");
        assertArrayEquals(new int[]{0, 0}, season.getTierAndLevel(rank(0, 0)));
        // With 12 wins and a streak of 1, the wins meet tier 1's 10, but the streak is below its
        // 2. The rank stays in tier 0 at its 3-win level, while a streak of 2 reaches tier 1 level
        // 0.
        assertArrayEquals(new int[]{0, 1}, season.getTierAndLevel(rank(12, 1)));
        assertArrayEquals(new int[]{1, 0}, season.getTierAndLevel(rank(12, 2)));
        assertArrayEquals(new int[]{0, 1}, season.getNextTierAndLevel(rank(0, 0)));
        assertArrayEquals(new int[]{1, 0}, season.getNextTierAndLevel(rank(12, 1)));
        // 15 wins with a streak of 2 is tier 1's last level, so there is no next one.
        assertNull(season.getNextTierAndLevel(rank(15, 2)));
    }
}

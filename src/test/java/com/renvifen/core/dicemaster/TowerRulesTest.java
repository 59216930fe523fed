/*
 * Unit checks of the tower model, with no screens driven. Each TowerDto is parsed from JSON by the
 * program's deserializing parser. A fixed two-tier layout is shared by every test, with extra
 * fields appended per case. TowerController is built from that tower plus either a parsed status
 * or null. One test changes the default time zone, so it is restored after each test.
 */
package com.renvifen.core.dicemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.enums.Enums.StreakChestTier;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.api.models.TowerDto;
import com.renvifen.core.dicemaster.api.models.TowerPositionDto;
import com.renvifen.core.dicemaster.api.models.TowerStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/**
 * Tower rules: when a tower counts as beaten, when a recurring tower is shown, how far apart two places in
 * the tower are, and which streak chest a win streak has earned.
 */
@RunWith(RobolectricTestRunner.class)
public class TowerRulesTest {
    /**
     * Tier 0 holds masters a and b at indices 0 and 1, and tier 1 holds c, d and e at 0 to 2, so
     * the last master of the tower is at (1,2).
     */
    private static final String TIERS = "\"Tiers\":[{\"Name\":\"Apprentice\",\"MasterChallenges\":[{\"Master\":{\"Id\":\"a\"}},{\"Master\":{\"Id\":\"b\"}}]},"
            + "{\"Name\":\"Expert\",\"MasterChallenges\":[{\"Master\":{\"Id\":\"c\"}},{\"Master\":{\"Id\":\"d\"}},{\"Master\":{\"Id\":\"e\"}}]}]";
    /**
     * JUnit makes a fresh instance per test, so this holds the zone that was in force before that
     * test ran.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, the Los Angeles zone set below would stay the default for later tests in
        // the same JVM.
        TimeZone.setDefault(zone);
    }

    /**
     * The argument is spliced in right after the Tiers array, so it must be empty or begin with a
     * comma.
     */
    private static TowerDto tower(String more) {
        return JsonParser.getDeserializingInstance().fromJson("{\"Id\":\"tower-1\"," + TIERS + more + "}", TowerDto.class);
    }

    /**
     * The current place is fixed at (1,0), and only the highest defeated place varies; the third
     * constructor argument is null.
     */
    private static TowerController controller(int highestTier, int highestChallenge) {
        TowerStatus status = JsonParser.getDeserializingInstance().fromJson("{\"TierIndex\":1,\"MasterChallengeIndex\":0,"
                + "\"HighestDefeatedChallenge\":{\"TierIndex\":" + highestTier + ",\"MasterChallengeIndex\":" + highestChallenge + "}}",
                TowerStatus.class);
        return new TowerController(tower(""), status, null);
    }

    @Test
    public void theTowerIsBeatenOnlyWhenItsLastMasterIsDefeated() {
        // Only (1,2), the last master of the last tier, counts; one master short, a lower tier, or
        // (-1,-1) with none defeated all do not.
        assertTrue(controller(1, 2).hasBeatenTower());
        assertFalse(controller(1, 1).hasBeatenTower());
        assertFalse(controller(0, 1).hasBeatenTower());
        assertFalse(controller(-1, -1).hasBeatenTower());
    }

    @Test
    public void aRecurringTowerShowsOnItsWeekdaysWithinItsHours() {
        // Pinning the zone keeps the result independent of the machine the test runs on.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        String allWeek = "\"Monday\",\"Tuesday\",\"Wednesday\",\"Thursday\",\"Friday\",\"Saturday\",\"Sunday\"";
        // 1440 minutes from 12:00AM on all seven days covers every moment, so the tower is visible
        // whenever the test runs.
        TowerDto allDay = tower(",\"RecurringSetting\":{\"WeekdayIndices\":[" + allWeek + "],\"StartTime\":\"12:00AM\",\"ScheduledMinutes\":1440}");
        assertTrue(allDay.isRecurring());
        assertTrue(allDay.isRecurringVisible());
        // An empty weekday list, an unparsable start time, and an unknown weekday name each give
        // not visible rather than an exception.
        assertFalse(tower(",\"RecurringSetting\":{\"WeekdayIndices\":[],\"StartTime\":\"12:00AM\",\"ScheduledMinutes\":1440}").isRecurringVisible());
        assertFalse(tower(",\"RecurringSetting\":{\"WeekdayIndices\":[" + allWeek + "],\"StartTime\":\"noon\",\"ScheduledMinutes\":1440}").isRecurringVisible());
        assertFalse(tower(",\"RecurringSetting\":{\"WeekdayIndices\":[\"Someday\"],\"StartTime\":\"12:00AM\",\"ScheduledMinutes\":1440}").isRecurringVisible());
        // Without a RecurringSetting the tower is not recurring at all.
        assertFalse(tower("").isRecurring());
    }

    @Test
    public void placesInTheTowerAreCountedMasterByMasterAcrossTiers() {
        TowerDto tower = tower("");
        // Expert's third master is four masters above Apprentice's first: (1,2) (1,1) (1,0) (0,1) (0,0)
        Pair<Integer, Integer> up = TowerPositionDto.fromValues(1, 2).computeDelta(tower, TowerPositionDto.fromValues(0, 0));
        // The pair's first value counts tiers and the second counts masters between the two
        // places.
        assertEquals(1, (int) up.first);
        assertEquals(4, (int) up.second);
        // downwards the counts are negative; within a tier the masters are counted directly
        Pair<Integer, Integer> down = TowerPositionDto.fromValues(0, 1).computeDelta(tower, TowerPositionDto.fromValues(1, 0));
        // From (0,1) to (1,0) is one tier and one master down: b sits directly below c.
        assertEquals(-1, (int) down.first);
        assertEquals(-1, (int) down.second);
        Pair<Integer, Integer> sameTier = TowerPositionDto.fromValues(1, 2).computeDelta(tower, TowerPositionDto.fromValues(1, 0));
        assertEquals(0, (int) sameTier.first);
        assertEquals(2, (int) sameTier.second);
    }

    @Test
    public void theStreakChestIsTheHighestReachedInTheFirstTimedRewardStillValid() {
        long now = System.currentTimeMillis();
        // This reward expired a minute ago, so its rank 4 at streak 1 must not be used even though
        // it is listed first.
        String expired = "{\"ValidUntil\":\"/Date(" + (now - 60000) + ")/\",\"StreakRewards\":[{\"StreakCount\":1,\"ChestRank\":4}]}";
        String valid = "{\"ValidUntil\":\"/Date(" + (now + 3600000) + ")/\",\"StreakRewards\":[{\"StreakCount\":0,\"ChestRank\":1},"
                + "{\"StreakCount\":3,\"ChestRank\":2},{\"StreakCount\":7,\"ChestRank\":4}]}";
        // Also still valid but listed after the valid one, so its rank 3 at streak 1 never decides
        // a result here.
        String later = "{\"ValidUntil\":\"/Date(" + (now + 7200000) + ")/\",\"StreakRewards\":[{\"StreakCount\":1,\"ChestRank\":3}]}";
        TowerController controller = new TowerController(tower(",\"DynamicChestRewards\":[" + expired + "," + valid + "," + later + "]"), null, null);
        // Streaks 0, 2, 5 and 7 probe around the valid reward's thresholds 0, 3 and 7.
        assertEquals(StreakChestTier.BLUE, controller.getStreakChestTier(0));
        assertEquals(StreakChestTier.RED, controller.getStreakChestTier(2));
        assertEquals(StreakChestTier.BRONZE, controller.getStreakChestTier(5));
        // A streak equal to a StreakCount reaches that entry: 7 gets the rank 4 chest.
        assertEquals(StreakChestTier.GOLD, controller.getStreakChestTier(7));
    }
}

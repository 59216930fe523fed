package com.renvifen.core.dicemaster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.api.JsonParser;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.api.models.TowerDto;
import com.renvifen.core.dicemaster.api.models.TowerStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** Tower rules: when a tower counts as beaten, and when a recurring tower is shown. */
@RunWith(RobolectricTestRunner.class)
public class TowerRulesTest {
    private static final String TIERS = "\"Tiers\":[{\"Name\":\"Apprentice\",\"MasterChallenges\":[{\"Master\":{\"Id\":\"a\"}},{\"Master\":{\"Id\":\"b\"}}]},"
            + "{\"Name\":\"Expert\",\"MasterChallenges\":[{\"Master\":{\"Id\":\"c\"}},{\"Master\":{\"Id\":\"d\"}},{\"Master\":{\"Id\":\"e\"}}]}]";
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static TowerDto tower(String more) {
        return JsonParser.getDeserializingInstance().fromJson("{\"Id\":\"tower-1\"," + TIERS + more + "}", TowerDto.class);
    }

    private static TowerController controller(int highestTier, int highestChallenge) {
        TowerStatus status = JsonParser.getDeserializingInstance().fromJson("{\"TierIndex\":1,\"MasterChallengeIndex\":0,"
                + "\"HighestDefeatedChallenge\":{\"TierIndex\":" + highestTier + ",\"MasterChallengeIndex\":" + highestChallenge + "}}",
                TowerStatus.class);
        return new TowerController(tower(""), status, null);
    }

    @Test
    public void theTowerIsBeatenOnlyWhenItsLastMasterIsDefeated() {
        assertTrue(controller(1, 2).hasBeatenTower());
        assertFalse(controller(1, 1).hasBeatenTower());
        assertFalse(controller(0, 1).hasBeatenTower());
        assertFalse(controller(-1, -1).hasBeatenTower());
    }

    @Test
    public void aRecurringTowerShowsOnItsWeekdaysWithinItsHours() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        String allWeek = "\"Monday\",\"Tuesday\",\"Wednesday\",\"Thursday\",\"Friday\",\"Saturday\",\"Sunday\"";
        TowerDto allDay = tower(",\"RecurringSetting\":{\"WeekdayIndices\":[" + allWeek + "],\"StartTime\":\"12:00AM\",\"ScheduledMinutes\":1440}");
        assertTrue(allDay.isRecurring());
        assertTrue(allDay.isRecurringVisible());
        assertFalse(tower(",\"RecurringSetting\":{\"WeekdayIndices\":[],\"StartTime\":\"12:00AM\",\"ScheduledMinutes\":1440}").isRecurringVisible());
        assertFalse(tower(",\"RecurringSetting\":{\"WeekdayIndices\":[" + allWeek + "],\"StartTime\":\"noon\",\"ScheduledMinutes\":1440}").isRecurringVisible());
        assertFalse(tower(",\"RecurringSetting\":{\"WeekdayIndices\":[\"Someday\"],\"StartTime\":\"12:00AM\",\"ScheduledMinutes\":1440}").isRecurringVisible());
        assertFalse(tower("").isRecurring());
    }
}

/*
 * Checks that a bonus-roll video stays eligible for exactly as many recorded views as the cap read
 * from settings, and is refused once the count reaches it.
 */
package com.cydero.ads.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.ads.IncentivizedAdViewHistory;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IncentivizedVideoCapTest {

    @Test
    public void bonusRollVideoIsBlockedOnceTheCapIsReached() {
        int cap = Settings.getMutableInt(R.integer.incentivized_video_free_bonus_roll_max_cap);
        // A cap of 0 would skip the loop and make the test prove nothing about counting.
        assertTrue(cap > 0);

        for (int view = 0; view < cap; view++) {
            assertTrue("view " + view + " is under the cap", IncentivizedVideoCapManager.eligibileForIncentivized(false));
            IncentivizedAdViewHistory.getHistory().incrementBonusRollsVideoCount();
        }

        // After one increment per allowed view, e.g. 3 views for a cap of 3, the count equals the
        // cap and eligibility ends.
        assertFalse(IncentivizedVideoCapManager.eligibileForIncentivized(false));
    }
}

/*
 * Checks that Res.phrase and Res.pluralPhrase fill named placeholders from the string resources,
 * and that helpers built on them format counts and durations, for example 1500 as "1,500" with the
 * plural form.
 */
package com.renvifen.core;

import static org.junit.Assert.assertEquals;

import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResTest {
    @Test
    public void phrasesAndPluralPhrasesAreFilledFromTheStringResources() {
        assertEquals("Top: 12", Res.phrase(R.string.x_colon_x).put("first", "Top").put("second", 12).format().toString());

        // pluralPhrase picks the form for the count and puts the count, formatted, under {quantity}
        assertEquals("1 Bonus Roll", CommodityKey.BonusRolls.getQuantString(1));
        assertEquals("1,500 Bonus Rolls", CommodityKey.BonusRolls.getQuantString(1500));
        // 3 × 86400 = 259200 seconds gives "3 days", while 86400 + 3600 = 90000 seconds gives "25
        // hours", so a day plus an hour is shown as hours rather than rounded to days.
        assertEquals("3 days", Utils.roughFormatDuration(3 * 86400).toString());
        assertEquals("25 hours", Utils.roughFormatDuration(86400 + 3600).toString());
        assertEquals("Average of your last 5 games: 180",
                Res.pluralPhrase(R.plurals.stats_five_games_average, 5).put("score", 180).format().toString());
    }
}

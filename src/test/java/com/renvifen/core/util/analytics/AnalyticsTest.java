/*
 * Checks analytics two ways. A Payment event's property map holds only the fields that were set,
 * under snake_case keys. Logging an AppOpen through the application's analytics sets an
 * appOpenReported flag in a private preferences file, and the flag starts out unset.
 */
package com.renvifen.core.util.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvifen.core.Application;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.util.analytics.models.EventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void anAppOpenIsNamedFromItsTypeAndReachesTheMoPubRecipient() {
        StandardEvents.Payment payment = new StandardEvents.Payment();
        // The map holds this int as the string "499".
        payment.amountUs = 499;
        Map<String, String> properties = payment.toStringMap();
        assertEquals("499", properties.get("amount_us"));
        // An unset field is left out of the map, not sent as null or empty.
        assertFalse(properties.containsKey("game_sku"));
        assertEquals("app_open", EventType.appOpen.getName());

        SharedPreferences conversions = Application.getContext().getSharedPreferences("mopubSettings", Context.MODE_PRIVATE);
        // Starts false, so a true read after the log call can only come from that call.
        assertFalse(conversions.getBoolean("appOpenReported", false));
        Application.getAnalytics().log(new StandardEvents.AppOpen());
        assertTrue(conversions.getBoolean("appOpenReported", false));
    }
}

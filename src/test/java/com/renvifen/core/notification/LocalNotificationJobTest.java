/*
 * Schedules two delayed notifications through LocalNotificationController, cancels one, and uses
 * Robolectric's alarm shadow to check that only the other leaves an alarm, at its exact time and
 * under a data URI built from its key. Firing that alarm's pending intent and idling the main
 * looper delivers the broadcast. The posted notification is then checked for its title, text,
 * sound and tap intent.
 */
package com.renvifen.core.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;

import com.renvifen.core.Intents;
import com.renvifen.core.notification.model.DelayedNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * A notification scheduled for later is set as an alarm under schedule-local://key; when the alarm's
 * broadcast arrives, LocalNotificationReceiver posts it with the pinned notification sound.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationJobTest {
    /**
     * The default zone is saved before the test replaces it with an offset of 12 minus the current
     * UTC hour: at 15:00 UTC the offset is -3, so local time reads noon, and offsets stay between
     * -11 and +12.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Restored after each test, because the JVM-wide default zone would otherwise carry into
        // later tests.
        TimeZone.setDefault(zone);
    }

    @Test
    public void scheduledNotificationIsDeliveredWithItsSound() throws Exception {
        // Sound is left out in quiet hours (23:00-08:00 local): the local zone is set so it is noon now.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        Application app = RuntimeEnvironment.getApplication();
        // The key is both the alarm's URI suffix and the tag the notification is posted under.
        String key = "com.renvifen.core.dicemaster.DiceMasterManager.new_challenge";
        PendingIntent open = PendingIntent.getActivity(app, 0,
                new Intents.Builder("diceMasterTower.VIEW").add("DMS_TOWER_ID", 7L).toIntent(), 0);

        LocalNotificationController controller = new LocalNotificationController();
        // A minute ahead, so the alarm stays pending until it is fired by hand below, and its
        // trigger time must match exactly.
        long at = System.currentTimeMillis() + 60000;
        controller.schedule(key, at, new DelayedNotification("A new master", "Beat the next master", open));
        controller.schedule("other", at + 1000, new DelayedNotification("Other", "Other", open));
        controller.cancel("other");

        // Only the one left is ours (the Application's start also sets the analytics flush alarm).
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> ours = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            String data = shadowOf(scheduled.operation).getSavedIntent().getDataString();
            if (data != null && data.startsWith("schedule-local://")) {
                ours.add(scheduled);
            }
        }
        assertEquals(1, ours.size());
        ShadowAlarmManager.ScheduledAlarm alarm = ours.get(0);
        assertEquals(at, alarm.triggerAtTime);
        assertEquals("schedule-local://" + key, shadowOf(alarm.operation).getSavedIntent().getDataString());

        // The alarm goes off: its broadcast reaches the manifest's LocalNotificationReceiver.
        alarm.operation.send();
        // The broadcast is queued on the main looper; without idling it no receiver runs and no
        // notification exists yet.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by tag and id 0, the same pair under which the cancelled key must have
        // nothing.
        Notification shown = shadowOf(manager).getNotification(key, 0);
        assertNotNull(shown);
        assertNull(shadowOf(manager).getNotification("other", 0));
        assertEquals("A new master", shadowOf(shown).getContentTitle().toString());
        assertEquals("Beat the next master", shadowOf(shown).getContentText().toString());
        assertEquals("android.resource://" + app.getPackageName() + "/" + 0x7f06000a, shown.sound.toString());
        // Ties the numeric id in the expected sound URI to raw/notification, so the check above
        // fails if that resource moves.
        assertEquals("raw/notification", app.getResources().getResourceName(0x7f06000a).replaceFirst(".*:", ""));
        assertEquals(open, shown.contentIntent);
    }
}

/*
 * Schedules notifications for later delivery through AlarmManager and shows them when the alarm
 * fires. schedule packs a DelayedNotification and a caller key into a broadcast aimed at
 * LocalNotificationReceiver, which hands the intent back to onReceive here to build and post the
 * notification. schedule and cancel both build their intent with getCoreIntent, so a key maps to
 * one alarm. The settings for notifications and sound are read when the alarm fires, not when it
 * is scheduled.
 */
package com.renvifen.core.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.renvifen.core.Application;
import com.renvifen.core.notification.model.DelayedNotification;
import com.renvifen.core.settings.SettingsController;
import com.renvifen.core.util.StringProcessor;
import com.renvifen.dice.free.R;

import java.util.Calendar;

public class LocalNotificationController
{
   private static final String TAG = LocalNotificationController.class.getCanonicalName();
   private static final String DELAYED_NOTIFICATION = TAG + ".DELAYED_NOTIFICATION";
   private static final String KEY = TAG + ".KEY";

   private void showNotification(Context context, String key, DelayedNotification notif)
   {
      // Because this is checked at display time, turning notifications off also silences alarms
      // that are already scheduled.
      if( SettingsController.areNotificationsEnabled() )
      {
         StringProcessor processor = Application.getInstance().getStringProcessor();

         NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            .setTicker(processor.process(notif.getBody()))
            .setContentText(processor.process(notif.getBody()))
            .setContentTitle(processor.process(notif.getTitle()))
            .setSmallIcon(R.drawable.notification_icon)
            .setStyle(new NotificationCompat.BigTextStyle());
         setSound(builder);

         if( notif.getPendingIntent() != null )
         {
            builder.setContentIntent(notif.getPendingIntent());
         }
         builder.setAutoCancel(true);

         NotificationManager notificationManager = (NotificationManager) Application.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

         // The key is the tag with a fixed id of 0, so a newer notification with the same key replaces the old one.
         notificationManager.notify(key, 0, builder.build());
      }
   }

   private void setSound(NotificationCompat.Builder builder)
   {
      boolean notificationSoundOn = SettingsController.areNotificationSoundsEnabled();
      // Sound is added only when sounds are enabled and it is outside quiet hours; otherwise no
      // sound is set on the builder.
      if( notificationSoundOn && !isQuietHours() )
      {
         String soundName = "android.resource://" + Application.getContext().getPackageName() + "/2131099658";
         Uri soundFile = Uri.parse(soundName);
         builder.setSound(soundFile, AudioManager.STREAM_NOTIFICATION);
      }
   }

   private boolean isQuietHours()
   {
      // Quiet hours run from 23:00 to 07:59 local time: at 22:59 the hour is 22 and sound plays,
      // but at 23:00 or 07:30 it does not.
      int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
      return hour < 8 || hour >= 23;
   }

   public void onReceive(Context context, Intent intent)
   {
      // Broadcasts with any other action are ignored. A missing key gives a null tag, so the
      // notification is posted under id 0 alone.
      if( intent != null && "com.renvifen.core.notification.ALARM_RECEIVE".equals(intent.getAction()) )
      {
         DelayedNotification scheduledNotification = intent.getParcelableExtra(DELAYED_NOTIFICATION);
         String key = intent.getStringExtra(KEY);
         if( scheduledNotification != null )
         {
            showNotification(context, key, scheduledNotification);
         }
      }
   }

   public void schedule(String key, long date, DelayedNotification notif)
   {
      AlarmManager alarmManager = (AlarmManager) Application.getContext().getSystemService(Context.ALARM_SERVICE);
      Intent intent = getCoreIntent(key);
      intent.putExtra(DELAYED_NOTIFICATION, notif);

      // FLAG_UPDATE_CURRENT and the key's own data URI mean that scheduling the same key again
      // refreshes the stored notification, and set() with an equal PendingIntent replaces the
      // earlier alarm. RTC takes wall-clock milliseconds and does not wake a sleeping device.
      PendingIntent alarm = getPendingIntent(intent);
      alarmManager.set(AlarmManager.RTC, date, alarm);
   }

   public void cancel(String key)
   {
      AlarmManager alarmManager = (AlarmManager) Application.getContext().getSystemService(Context.ALARM_SERVICE);
      // This matches only because getCoreIntent rebuilds an intent equal to the scheduled one.
      // Intent equality ignores extras, so the key's data URI is what picks the alarm.
      alarmManager.cancel(getPendingIntent(getCoreIntent(key)));
   }

   private PendingIntent getPendingIntent(Intent intent)
   {
      return PendingIntent.getBroadcast(Application.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
   }

   public Intent getCoreIntent(String key)
   {
      Intent alarmIntent = new Intent(Application.getContext(), LocalNotificationReceiver.class);
      alarmIntent.setAction("com.renvifen.core.notification.ALARM_RECEIVE");
      alarmIntent.putExtra(KEY, key);
      // The data URI keeps intents for different keys unequal even though the request code is
      // always 0, so each key gets its own PendingIntent and alarm.
      alarmIntent.setData(Uri.parse("schedule-local://" + key));
      return alarmIntent;
   }
}

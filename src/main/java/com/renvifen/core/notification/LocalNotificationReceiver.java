/*
 * Forwards every broadcast to a new LocalNotificationController, which checks the action and posts
 * the scheduled notification.
 */
package com.renvifen.core.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalNotificationReceiver extends BroadcastReceiver
{
   private static final String TAG = LocalNotificationReceiver.class.getCanonicalName();

   @Override
   public void onReceive(Context context, Intent intent)
   {
      new LocalNotificationController().onReceive(context, intent);
   }
}

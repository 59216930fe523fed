/*
 * Broadcast receiver that starts APIService for any intent it receives. The intent names the class
 * explicitly, so delivery does not depend on resolving its action string.
 */
package com.renvifen.dice.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceStarter extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
                Intent serviceIntent = new Intent("com.renvifen.dice.APIService");
                serviceIntent.setClass(context, APIService.class);
                context.startService(serviceIntent);
        }
}

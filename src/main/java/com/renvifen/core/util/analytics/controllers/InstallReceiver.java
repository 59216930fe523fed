/*
 * Handles an install broadcast: stores any "referrer" extra in the private "install_prefs"
 * preferences, then logs an attributed-install event holding the raw context and intent.
 */
package com.renvifen.core.util.analytics.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renvifen.core.Application;
import com.renvifen.core.util.analytics.events.OtherEvents;

public class InstallReceiver extends BroadcastReceiver
{
    public static final String TAG = InstallReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String referrerString = intent.getStringExtra("referrer");

        // Without a referrer extra nothing is written, so a value stored by an earlier broadcast
        // stays as it was, and the event below is still logged.
        if (referrerString != null) {
            // Save the install referrer to shared prefs
            SharedPreferences referrerSharedPrefs = context.getSharedPreferences("install_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPrefsEditor = referrerSharedPrefs.edit();
            sharedPrefsEditor.putString("referrer", referrerString);
            sharedPrefsEditor.apply();
        }

        // Send an analytics event
        Application.getAnalytics().log(new OtherEvents.AttributedInstall(context, intent));
    }
}

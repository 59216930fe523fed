/*
 * Handles the install referrer broadcast. It stores the referrer in the private install_prefs
 * preferences and forwards the same intent to the Google Analytics receiver. It then starts an
 * analytics session and records an install event carrying the referrer. When ApiConfig has no
 * analytics account id yet, settings are first loaded from the raw settings resource.
 */
package com.renvifen.generic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.apps.analytics.AnalyticsReceiver;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.renvifen.analytics.EventTracker;
import com.renvifen.dice.R;
import com.renvifen.dice.api.ApiConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class InstallReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    String referrer = intent.getExtras().getString("referrer");
    Log.d("com.renvifen.generic.InstallReceiver", "Installed with referrer: " + referrer);

    // A null referrer is not stored, but it is still forwarded and sent as a null event parameter.
    if(referrer != null) {
      SharedPreferences.Editor editor = context.getSharedPreferences("install_prefs", Context.MODE_PRIVATE).edit();
      editor.putString("referrer", referrer);
      // commit writes synchronously, so the value is saved before the receiver returns.
      editor.commit();
    }

    //Forward the referrer to the Google Analytics receiver.
    new AnalyticsReceiver().onReceive(context, intent);

    if (ApiConfig.analyticsAccountId == null) {
      InputStream propertiesInputStream = context.getResources().openRawResource(R.raw.settings);
      try {
        ApiConfig.loadSettings(propertiesInputStream);
      } catch (IOException e) {
        Log.e("com.renvifen.generic.InstallReceiver", "Failed to get properties!");
      }
    }
    //Set up the tracker for the Google Analytics
    GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
    // Uses a 20 second dispatch interval. If settings failed to load, the account id may still be
    // null here.
    tracker.startNewSession(ApiConfig.analyticsAccountId, 20, context);

    tracker.a("/installation");

    Map<String, Object> params = new HashMap<String, Object>();
    params.put("referrer", referrer);
    EventTracker.trackEvent("INSTALL_referrer", params);
  }
}

// Stand-in for the Adjust SDK's install referrer receiver: the referrer is logged (tag "Adjust") and
// sent nowhere.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(Adjust.TAG, "install referrer " + intent.getStringExtra("referrer"));
    }
}

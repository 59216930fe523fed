/*
 * Turns a JSON push payload into PayloadData with Gson, then parses the payload's richPush string
 * as a second JSON document into RichPushData. A bad rich push section is logged and the payload
 * is still returned without it; a failure in the outer parse returns null.
 */
package com.cydero.notification.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cydero.notification.models.PayloadData;
import com.cydero.notification.models.RichPushData;

/*
 * Utility class for extracting data from the received push payload
 */
public class PayloadDataReader {
    public static PayloadData getPayloadData(String payload) {
        try {
            Gson gson = new Gson();
            PayloadData payloadData = gson.fromJson(payload, PayloadData.class);
            String richPush = payloadData.getRichPush();
            if (!TextUtils.isEmpty(richPush)) {
                try {
                    // The nested parse has its own catch, so a malformed richPush string leaves
                    // richPushData unset instead of losing the whole payload.
                    payloadData.setRichPushData(gson.fromJson(richPush, RichPushData.class));
                } catch (Exception e) {
                    Log.w("[NOTIFICATION-SDK]", "There was a problem reading the rich push data." + e);
                }
            }

            return payloadData;

        } catch (Exception e) {
            Log.w("[NOTIFICATION-SDK]", "There was a problem reading the payload." + e);
        }

        return null;
    }
}

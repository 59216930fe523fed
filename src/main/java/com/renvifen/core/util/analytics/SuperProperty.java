/*
 * Names one analytics property, with an optional different key for each recipient. The constructor
 * turns the varargs pairs into a map; getKey uses the recipient's own name when one is given and
 * the default name otherwise.
 */
package com.renvifen.core.util.analytics;

import android.util.Pair;

import com.renvifen.core.util.analytics.models.AnalyticsRecipient;

import java.util.HashMap;
import java.util.Map;

public class SuperProperty {
    String name;
    Map<AnalyticsRecipient, String> recipientStringMap;
    public SuperProperty(String inName, Pair<AnalyticsRecipient, String>... recipientSpecificNames) {
        name = inName;
        // With no pairs the map stays null, and getKey then returns the default name for every
        // recipient; a recipient listed twice keeps its last name.
        if (recipientSpecificNames.length > 0) {
            recipientStringMap = new HashMap<>();
            for (Pair<AnalyticsRecipient, String> pair : recipientSpecificNames) {
                recipientStringMap.put(pair.first, pair.second);
            }
        }
    }

    public String getKey(AnalyticsRecipient recipient) {
        String key;
        if (recipientStringMap != null) {
            key = recipientStringMap.get(recipient);
            if (key == null) {
                key = getDefaultKey();
            }
        } else {
            key = getDefaultKey();
        }
        return key;
    }

    public String getDefaultKey() {
        return name;
    }

}

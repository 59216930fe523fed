// Stand-in for the Helpshift SDK's FAQ screens: the FAQs live on the Helpshift service, which
// can't be reached here, so showing them opens nothing.
package com.helpshift;

import android.app.Activity;

import java.util.Map;

public class Helpshift {
    public static void showFAQs(Activity activity, Map<String, Object> config) {
    }

    public static void showSingleFAQ(Activity activity, String publishId, Map<String, Object> config) {
    }
}

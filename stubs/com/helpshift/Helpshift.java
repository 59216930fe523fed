// Stand-in for the Helpshift SDK's FAQ screens: the FAQs live on the Helpshift service, which
// can't be reached here, so showing them opens no screen; the support session this starts begins
// and ends at once, and the app's delegate is told of both.
package com.helpshift;

import android.app.Activity;

import com.helpshift.support.Support;

import java.util.Map;

public class Helpshift {
    public static void showFAQs(Activity activity, Map<String, Object> config) {
        session();
    }

    public static void showSingleFAQ(Activity activity, String publishId, Map<String, Object> config) {
        session();
    }

    private static void session() {
        Support.Delegate delegate = Support.getDelegate();
        if (delegate != null) {
            delegate.sessionBegan();
            delegate.sessionEnded();
        }
    }
}

/*
 * Registers three custom interstitial templates with the given Context on the first call only; a
 * static flag set before registering makes later calls return early.
 */
package com.renvifen.core.util.leanplum.customtemplates;

import android.content.Context;

public class MessageTemplates {
    private static Boolean registered = false;

    public static void register(Context currentContext) {
        synchronized (registered) {
            if (registered)
                return;
            registered = true;
        }

        CyderoPlatformCustomInterstitial.register(currentContext);
        SpHtmlInterstitial.register(currentContext);
        SpDropInInterstitial.register(currentContext);
    }
}

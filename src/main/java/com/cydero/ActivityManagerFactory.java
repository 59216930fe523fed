package com.cydero;

import android.app.ActivityManager;

/**
 * Asks the platform's activity manager about this app's process.
 */
public class ActivityManagerFactory {

    private ActivityManagerFactory() {
    }

    /**
     * Whether this app's process is the one the user sees now.
     */
    public static boolean isInForeground() {
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}

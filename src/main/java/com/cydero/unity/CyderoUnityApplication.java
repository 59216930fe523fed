package com.cydero.unity;

import android.app.Application;

/**
 * Application of a Unity-hosted game: it lets UnityActivityManager follow the activities, so the
 * push handlers know whether the game is on screen.
 */
public class CyderoUnityApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(UnityActivityManager.getInstance());
    }
}

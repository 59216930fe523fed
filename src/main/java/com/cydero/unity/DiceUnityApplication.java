/*
 * Application class that installs MultiDex support on the base context before running the parent's
 * setup.
 */
package com.cydero.unity;

import android.content.Context;

import androidx.multidex.MultiDex;

public class DiceUnityApplication extends CyderoUnityApplication {

    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(base);
        super.attachBaseContext(base);
    }
}

/*
 * Landscape splash screen that takes all its behaviour from SplashActivity unchanged.
 */
package com.renvifen.core.splash;

public class LandscapeSplashActivity extends SplashActivity {
    private static final String TAG = LandscapeSplashActivity.class.getCanonicalName();
}

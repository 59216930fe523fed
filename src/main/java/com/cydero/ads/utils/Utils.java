/*
 * Static helpers for detaching a view, reading the last known location, checking for the UI thread
 * and detecting tablets. The location result is cached in a static field shared by every caller.
 */
package com.cydero.ads.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

public class Utils {
    private static Location location;

    public static void tryRemoveViewFromParent(View view) {
        // A null view, a missing parent, or a parent that is not a ViewGroup all make this a
        // no-op.
        final ViewParent parent = view != null ? view.getParent() : null;
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    @SuppressWarnings({"MissingPermission"})
    public static Location getLocation(Context activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        // Only the first enabled provider is asked. If it has no fix, the fix cached by an earlier
        // call is returned, which is null if none was ever found. getLastKnownLocation needs
        // location permission at runtime; the annotation only silences the lint check.
        if (providers.size() > 0) {
            Location l = locationManager.getLastKnownLocation(providers.get(0));
            if (l != null) {
                location = l;
            }
        }
        return location;
    }

    public static boolean isOnUiThread() {
        // True only on the main looper's thread, found by comparing Thread identity.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    // A screen diagonal of at least 6 inches counts as a tablet
    public static boolean isTablet(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Dividing pixels by dots per inch gives inches per side. Example: 1080x1920 at 420
            // dpi gives 2.57 by 4.57 inches, a diagonal of about 5.24, so not a tablet.
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) +
                    Math.pow(screenHeight, 2));
            return size >= 6;
        } catch (Throwable t) {
            // Any failure, such as missing resources or metrics, reports a phone.
            return false;
        }
    }

}

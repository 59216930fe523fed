/*
 * Reports whether the application context currently holds the given permission, by comparing
 * ContextCompat's check against PERMISSION_GRANTED.
 */
package com.renvifen.core.permissions;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.renvifen.core.Application;

public class PermissionsManager {

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(Application.getContext(), permission) ==
                PackageManager.PERMISSION_GRANTED;
    }
}

/*
 * Decides whether Facebook single sign-on should be suppressed on this device. shouldSuppressSSO
 * runs three checks in order and returns true at the first that fails: a Facebook app with a major
 * version above 1 must answer a plain-text intent, none of the listed HTC Facebook packages may be
 * installed, and, when GET_ACCOUNTS is granted, at least one Facebook account must exist. The
 * installed-package names live in a static list shared by every call. That list is filled on first
 * use and refilled only while it is empty.
 */
package com.renvifen.core.social.facebook;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.renvifen.core.permissions.PermissionsManager;
import com.renvifen.jarcore.login.IdentityController;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FacebookSSOBehaviorController {

    /**
     * Package names whose presence alone forces SSO to be suppressed.
     */
    private static final List<String> blackListedFacebookPackageNames;
    /**
     * Cache of installed package names. Because it is refilled only while empty, it reflects the
     * packages present at the first fill.
     */
    private static final List<String> allInstalledPackageNames;
    static {
        blackListedFacebookPackageNames = new ArrayList<String>();
        blackListedFacebookPackageNames.add("com.htc.socialnetwork.facebook");
        blackListedFacebookPackageNames.add("com.htc.engine.facebook");
        allInstalledPackageNames = new ArrayList<String>();
    }

    // hasBlacklistedFacebook returns true if any blacklisted Facebook package is installed
    // if allInstalledPackageNames is empty, hasBlacklistedFacebook will call repopulatePackages
    private static boolean hasBlacklistedFacebook(final Context context) {
        boolean found = false;
        // The first call pays for the full package query; later calls reuse the cached names.
        if (allInstalledPackageNames.size() == 0) {
            repopulatePackages(context);
        }

        // Linear scan of the short blacklist against the cached list; stops at the first match.
        for (final String str : blackListedFacebookPackageNames) {
            if (allInstalledPackageNames.contains(str)) {
                found = true;
                break;
            }
        }
        return found;

    }


    // Populates into allInstalledPackageNames.
    // Use contains to check if a string exists in allInstalledPackageNames.
    private static void repopulatePackages(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Clearing first keeps a refill from appending duplicates to the shared list.
        allInstalledPackageNames.clear();
        final List<ApplicationInfo> packageInfo = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for(final ApplicationInfo applicationInfo : packageInfo) {
            allInstalledPackageNames.add(applicationInfo.packageName);
        }
    }


    /**
     * Returns true as soon as one check fails, and false only when all checks pass. Without
     * GET_ACCOUNTS the account count is never read, so a missing permission never causes
     * suppression.
     */
    public static boolean shouldSuppressSSO(final Context context) {
        if (!hasSSOCompatibleFacebookVersion(context)) {
            Timber.d("Suppressed SSO for old Facebook version or missing Facebook");
            return true;
        }

        if(hasBlacklistedFacebook(context)) {
            Timber.d("Suppressed SSO for blacklisted Facebook");
            return true;
        }

        if(PermissionsManager.hasPermission(Manifest.permission.GET_ACCOUNTS)) {
            int fbAccounts = IdentityController.getInstance().getTotalFacebookAccounts();
            if(fbAccounts == 0) {
                Timber.d("Suppressed SSO for user not logged in to Facebook");
                return true;
            }
        }

        return false;
    }


    /**
     * Resolves activities for a bare intent typed text/plain and returns the versionName of the
     * first one whose package starts with a Facebook prefix. It returns "unknown" if that package
     * then can't be looked up, and null when nothing matches.
     */
    private static String getFacebookAppVersion(final Context context) {
     	/*
         * package name prefixes of the Facebook apps
         */
        String[] TARGET_FACEBOOK_PACKAGES = {
                "com.facebook.android",
                "com.facebook.katana"
        };


        String version;
        final Intent facebookIntent = new Intent();
        facebookIntent.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(facebookIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (final ResolveInfo resInfo : matches) {
            for(String target : TARGET_FACEBOOK_PACKAGES) {
                String packageName = null;
                if (resInfo.activityInfo != null) {
                    packageName = resInfo.activityInfo.packageName;
                }
                // This is a prefix test, so "com.facebook.katana" matches itself and any package
                // name that extends it.
                if(packageName != null && packageName.startsWith(target)) {
                    version = "unknown";
                    try {

                        version = pm.getPackageInfo(packageName, 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    return version;
                }
            }
        }
        return null;
    }


    /**
     * Treats the part before the first dot as the major version and requires it to exceed 1. For
     * "2.0.1" the first part is "2", so the result is true; "1.9" gives false. "unknown" or a null
     * version both give false, through NumberFormatException or the null check.
     */
    public static boolean hasSSOCompatibleFacebookVersion(final Context context) {
        final String appVersion = getFacebookAppVersion(context);

        if(appVersion != null) {
            String[] components = appVersion.split("\\.");
            if(components.length > 0) {
                try {
                    return Integer.valueOf(components[0]) > 1;
                } catch (final NumberFormatException e) { }
            }
        }
        return false;
    }

}

/*
 * Checks and requests runtime permissions for the activity Unity currently shows, and opens the
 * app's system settings page. requestPermission adds a headless fragment carrying the permission
 * name, and the fragment asks the system when it starts. Its result callback reports granted,
 * denied with rationale, or denied to CoreMessageBridge on the UI thread, then removes the
 * fragment. hasPermission and requestPermission need UnityPlayer.currentActivity to be a
 * FragmentActivity.
 */
package com.cydero.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.unity3d.player.UnityPlayer;

public class PermissionManager {

    private static final String TAG = PermissionManager.class.getCanonicalName();

    private static final String PERMISSION_NAME_ARG = "permissionName";

    public static void requestPermission(final String permissionName) {
        // An already granted permission sends no callback at all, so the caller gets no
        // CoreMessageBridge event in that case.
        if (!hasPermission(permissionName)) {
            showPermissionFragment(permissionName, getUnityActivity());
        }
    }

    private static void showPermissionFragment(final String permissionName, FragmentActivity currentActivity) {
        FragmentManager fragmentManager = currentActivity.getSupportFragmentManager();
        Fragment permimissionManagerFragment = PermimissionManagerFragment.newInstance(permissionName);
        // Container id 0 adds the fragment without any view; it exists only to issue the request
        // and receive the result.
        fragmentManager.beginTransaction()
                .add(0, permimissionManagerFragment)
                .commit();
    }

    public static void showAppInfo() {
        final Activity currentActivity = getUnityActivity();
        if(currentActivity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI selects this app's own details screen.
        intent.setData(Uri.parse("package:" + currentActivity.getPackageName()));
        // Opens as a new task that is kept neither in history nor in recents, so leaving settings
        // does not return to that screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        currentActivity.startActivity(intent);
    }

    public static boolean hasPermission(String permissionName) {
        // Below API 23, permissions are granted at install time, so every permission reads as
        // held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d(TAG, "Api version lower than 23 permission granted at install time.");
            return true;
        }
        Context context = getUnityActivity().getApplicationContext();
        return context.checkCallingOrSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    private static FragmentActivity getUnityActivity() {
        // The cast throws ClassCastException if the current activity is not a FragmentActivity.
        return (FragmentActivity)UnityPlayer.currentActivity;
    }

    public static class PermimissionManagerFragment extends Fragment {
        // newInstance constructor for creating fragment with arguments
        public static PermimissionManagerFragment newInstance(final String permissionName) {
            PermimissionManagerFragment frag = new PermimissionManagerFragment();
            Bundle args = new Bundle();
            args.putString(PERMISSION_NAME_ARG, permissionName);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onStart() {
            super.onStart();

            Bundle args = getArguments();
            // The empty default means a missing argument skips the request entirely.
            String permission = args.getString(PERMISSION_NAME_ARG, "");
            if(permission != null && !permission.isEmpty()) {
                // Request code 0 is matched in onRequestPermissionsResult, and exactly one
                // permission is asked per fragment.
                requestPermissions(new String[] {permission}, 0);
            }
        }

        @Override
        public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // Only the first permission and the first result are examined, since this fragment
            // requests a single permission.
            if(requestCode == 0 && permissions != null && permissions.length > 0) {
                // Checks whether a permission is granted or not.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionManager.getUnityActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            CoreMessageBridge.getInstance().onPermissionGranted(permissions[0]);
                        }
                    });
                }
                else if (shouldShowRequestPermissionRationale(permissions[0])) {
                    PermissionManager.getUnityActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            CoreMessageBridge.getInstance().onPermissionDeniedShowRationale(permissions[0]);
                        }
                    });
                }
                else {
                    PermissionManager.getUnityActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            CoreMessageBridge.getInstance().onPermissionDenied(permissions[0]);
                        }
                    });
                }
            }

            // Removal runs whatever the result, even when the request code or arrays do not match.
            // commitAllowingStateLoss lets it proceed after the activity has saved its state.
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.beginTransaction()
                        .remove(this)
                        .commitAllowingStateLoss();
            }
        }
    }
}

/*
 * Receiver contract for the typed callbacks CoreMessageBridge delivers, extending the generic
 * message receiver.
 */
package com.cydero.unity;

public interface ICoreAndroidMessage extends IAndroidMessage{

    void HandleNativeOpenUrl(String url);

    void AndroidTrimMessage(int level);

    void OnPermissionDeniedShowRationale(String permissionName);

    void OnPermissionDenied(String permissionName);

    void OnPermissionGranted(String permissionName);
}

package com.cydero.ads.unity;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Simple help class for Unity support.
 */
public class UnitySupport {

    private static final String TAG = UnitySupport.class.getCanonicalName();

    private static boolean isUnity;

    static {
        try {
            // isUnity becomes true only if UnityPlayer loads; any failure leaves it false.
            Class cls = Class.forName("com.unity3d.player.UnityPlayer");
            isUnity = cls != null;
        } catch (Exception ignore) {
        }
    }

    private static Method unitySendMessageMethod;

    /**
     * Sends a message to the main Unity game.  Note: Only sends a message if the UnityPlayer class can be found.
     * @param gameObject UnityGameObject
     * @param methodName Method name
     * @param message Message contents
     */
    public static void invokeSendMessage(String gameObject, String methodName, String message) {
        try {
            // The lookup is cached after the first success; after a failure the field stays null
            // and the next call retries it.
            if (unitySendMessageMethod == null) {
                Class cls = Class.forName("com.unity3d.player.UnityPlayer");
                unitySendMessageMethod = cls.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
            }
            // A null receiver calls UnitySendMessage as a static method; failures are logged,
            // never thrown to the caller.
            unitySendMessageMethod.invoke(null, gameObject, methodName, message);
        } catch (ClassNotFoundException cnfe) {
            Log.e(TAG, "Failed to find UnityPlayer class - can't support Unity in this environment");
        } catch (Exception e) {
            Log.e(TAG, "Failed to send message to UnityPlayer", e);
        }
    }
}

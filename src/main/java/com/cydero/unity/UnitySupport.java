package com.cydero.unity;

/**
 * Unity support for the Unity-hosted app: sending to a Unity game object (inherited) and whether
 * the Cydero platform on the Unity side is ready for messages. Until Unity sets it ready, the
 * message bridges queue what they would send.
 */
public class UnitySupport extends com.cydero.ads.unity.UnitySupport {

    private static volatile boolean cyderoPlatformReady;

    public static boolean getCyderoPlatformReady() {
        return cyderoPlatformReady;
    }

    /**
     * Called by Unity once the platform is up; queued messages are then delivered by
     * CoreMessageBridge.getInstance().sendPendingMessages().
     */
    public static void setCyderoPlatformReady(boolean ready) {
        cyderoPlatformReady = ready;
    }
}

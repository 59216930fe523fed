package com.cydero.unity;

public class PendingEventManager {
    private static final String CYDERO_PLATFORM = "CyderoPlatform";

    /**
     * Routes to the "CyderoPlatform" class name. Like the three-argument form, it is queued until
     * the platform is ready.
     */
    public static void addEventsForUnity(String category, String message)
    {
        addEvent(CYDERO_PLATFORM, category, message);
    }

    public static void addEventsForUnity(String typeName, String evalString, String messageContent)
    {
        addEvent(typeName, evalString, messageContent);
    }

    private static void addEvent(String typeName, String evalString, String messageContent)
    {
        CoreMessageBridge.getInstance().androidMessage(typeName, evalString, messageContent);
    }
}

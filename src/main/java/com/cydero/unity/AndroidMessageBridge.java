/*
 * Forwards messages to a registered IAndroidMessage receiver when one is set and UnitySupport
 * reports the platform ready. Otherwise it buffers them, grouped by class name.
 * sendPendingMessages replays the buffer, which a subclass calls once delivery can begin.
 */
package com.cydero.unity;

import android.util.Pair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AndroidMessageBridge {
    private static IAndroidMessage androidMessageInterface;
    /**
     * Because each class name maps to a set, an identical method name and input queued twice for
     * the same class is kept only once. HashMap and HashSet also give no fixed replay order.
     */
    private static final Map<String, Set<Pair<String, String>>> pendingMessages = new HashMap<String, Set<Pair<String, String>>>();

    public static void setInterfaceImplementation(IAndroidMessage androidMessageInterface) {
        AndroidMessageBridge.androidMessageInterface = androidMessageInterface;
    }

    public void androidMessage(String className, String methodName, String methodInput) {
        if (androidMessageInterface == null || !UnitySupport.getCyderoPlatformReady()) {
            synchronized (pendingMessages) {
                if (!pendingMessages.containsKey(className)) {
                    pendingMessages.put(className, new HashSet<>());
                }
                pendingMessages.get(className).add(new Pair<>(methodName, methodInput));
            }
        } else {
            androidMessageInterface.AndroidMessage(className, methodName, methodInput);
        }
    }

    public void sendPendingMessages() {
        synchronized (pendingMessages) {
            for (Map.Entry<String, Set<Pair<String, String>>> entry : pendingMessages.entrySet()) {
                for (Pair<String, String> messageData : entry.getValue()) {
                    androidMessageInterface.AndroidMessage(entry.getKey(), messageData.first,
                            messageData.second);
                }
            }
            // Clearing while still holding the lock makes a message from another thread wait until
            // replay ends, so it is neither lost nor replayed twice.
            pendingMessages.clear();
        }
    }
}

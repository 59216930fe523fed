/*
 * Singleton bridge that adds typed callbacks on top of the generic message queue it inherits: open
 * URL, memory trim level and three permission outcomes. Each public handler calls the
 * ICoreAndroidMessage receiver directly when one is set and the platform reports ready. Otherwise
 * it stores the value in that event's own UnityEventList. sendPendingMessages replays the
 * inherited generic queue first and then each typed list in a fixed order. The receiver must
 * therefore be set through this class's setInterfaceImplementation before that call.
 */
package com.cydero.unity;

import androidx.core.util.Consumer;

import com.cydero.utils.UnityEventList;

public final class CoreMessageBridge extends AndroidMessageBridge {

    private static ICoreAndroidMessage coreAndroidMessage;
    /**
     * Volatile together with the synchronized getter means every thread sees the fully built
     * instance.
     */
    private static volatile CoreMessageBridge _instance;
    private final UnityEventList<String> pendingOpenUrl = new UnityEventList<>();
    private final UnityEventList<Integer> pendingTrimMessage = new UnityEventList<>();
    private final UnityEventList<String> pendingPermissionGranted = new UnityEventList<>();
    private final UnityEventList<String> pendingPermissionDeniedShowRationale = new UnityEventList<>();
    private final UnityEventList<String> pendingPermissionDenied = new UnityEventList<>();

    /**
     * Lazily creates the single instance; the class-level lock makes concurrent first calls
     * receive the same object.
     */
    public static synchronized CoreMessageBridge getInstance() {
        if (_instance == null) {
            _instance = new CoreMessageBridge();
        }
        return _instance;
    }

    /**
     * Hides the base static method and stores the same object in both the base field and the typed
     * field, so generic and typed messages reach one receiver. Calling
     * AndroidMessageBridge.setInterfaceImplementation alone leaves coreAndroidMessage unset, so
     * typed events keep queuing.
     */
    public static void setInterfaceImplementation(ICoreAndroidMessage androidMessageInterface) {
        AndroidMessageBridge.setInterfaceImplementation(androidMessageInterface);
        CoreMessageBridge.coreAndroidMessage = androidMessageInterface;
    }

    @Override
    public void sendPendingMessages() {
        // Generic messages are replayed before any typed event, and the typed lists follow in the
        // order below.
        super.sendPendingMessages();
        sendPendingOpenUrl();
        sendPendingTrimMessage();
        sendPendingPermissionGranted();
        sendPendingPermissionDeniedShowRationale();
        sendPendingPermissionDenied();
    }

    // ----------------------------------------------------------------------------
    // HandleNativeOpenUrl
    // ----------------------------------------------------------------------------
    public void handleNativeOpenUrl(String url) {
        // Same readiness test as the base class, so a URL arriving before startup is delivered
        // once sendPendingMessages runs.
        if (coreAndroidMessage == null || !UnitySupport.getCyderoPlatformReady()) {
            pendingOpenUrl.addEvent(url);
        } else {
            coreAndroidMessage.HandleNativeOpenUrl(url);
        }
    }
    private void sendPendingOpenUrl() {
        pendingOpenUrl.sendPendingEvents(new Consumer<String>() {
            @Override
            public void accept(String url){
                coreAndroidMessage.HandleNativeOpenUrl(url);
            }
        });
    }

    // ----------------------------------------------------------------------------
    // AndroidTrimMessage
    // ----------------------------------------------------------------------------
    public void androidTrimMessage(int level) {
        if (coreAndroidMessage == null || !UnitySupport.getCyderoPlatformReady()) {
            // The int level is boxed into an Integer for the typed list and unboxed again when
            // replayed.
            pendingTrimMessage.addEvent(level);
        } else {
            coreAndroidMessage.AndroidTrimMessage(level);
        }
    }

    private void sendPendingTrimMessage() {
        pendingTrimMessage.sendPendingEvents(new Consumer<Integer>() {
            @Override
            public void accept(Integer level) {
                coreAndroidMessage.AndroidTrimMessage(level);
            }
        });
    }

    /**
     * PermissionManager's fragment reports here on the UI thread after the user answers a
     * permission request.
     */
    public void onPermissionGranted(String permissionName) {
        if (coreAndroidMessage == null || !UnitySupport.getCyderoPlatformReady()) {
            pendingPermissionGranted.addEvent(permissionName);
        } else {
            coreAndroidMessage.OnPermissionGranted(permissionName);
        }
    }

    private void sendPendingPermissionGranted() {
        pendingPermissionGranted.sendPendingEvents(new Consumer<String>() {
            @Override
            public void accept(String permissionName){
                coreAndroidMessage.OnPermissionGranted(permissionName);
            }
        });
    }

    public void onPermissionDeniedShowRationale(String permissionName) {
        if (coreAndroidMessage == null || !UnitySupport.getCyderoPlatformReady()) {
            pendingPermissionDeniedShowRationale.addEvent(permissionName);
        } else {
            coreAndroidMessage.OnPermissionDeniedShowRationale(permissionName);
        }
    }

    private void sendPendingPermissionDeniedShowRationale() {
        pendingPermissionDeniedShowRationale.sendPendingEvents(new Consumer<String>() {
            @Override
            public void accept(String permissionName){
                coreAndroidMessage.OnPermissionDeniedShowRationale(permissionName);
            }
        });
    }

    public void onPermissionDenied(String permissionName) {
        if (coreAndroidMessage == null || !UnitySupport.getCyderoPlatformReady()) {
            pendingPermissionDenied.addEvent(permissionName);
        } else {
            coreAndroidMessage.OnPermissionDenied(permissionName);
        }
    }

    private void sendPendingPermissionDenied() {
        pendingPermissionDenied.sendPendingEvents(new Consumer<String>() {
            @Override
            public void accept(String permissionName){
                coreAndroidMessage.OnPermissionDenied(permissionName);
            }
        });
    }
}

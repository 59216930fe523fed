/*
 * Carries JSON messages between the Android side and the Unity player in both directions. Incoming
 * strings reach sendScriptString, are decoded by BridgeData.fromString and dispatched by code to
 * the registered BridgeCommandClient, so setBridgeCommandClient must run before Unity sends client
 * commands. Outgoing BridgeData objects go through send or sendBridgeData, which post to this
 * bridge's Handler. sendUnityString then splits the JSON into chunks of at most MAX_CHARS
 * characters, sends each to the receiver object chosen by the GDK version resource, and finishes
 * with EndTransmissionToken. getSharedBridge creates one shared instance lazily.
 */
package com.renvifen.bridge;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.game.api.v3.GenericRoundConfig;
import com.renvifen.core.modules.game.api.v3.GenericRoundResults;
import com.renvifen.jarcore.GameContext;
import com.unity3d.player.UnityPlayer;

public class JavaBridge {
    private static String EndTransmissionToken = "DONE";
    private static String GDK1_UNITY_RECEIVER_OBJECT = "BridgeObject";
    private static String GDK2_UNITY_RECEIVER_OBJECT = "GDK";
    private static String UnityReceiverMethod = "PassString";
    private static int MAX_CHARS = 1000;

    private static final String TAG = JavaBridge.class.getCanonicalName();
    private static final String UNITY_IO = "UNITY_IO";
    private static final boolean UNITY_IO_LOGGING = true;

    protected static JavaBridge sharedBridge;
    protected BridgeCommandClient bridgeCommandClient;

    /**
     * Read once per instance from the unity_gdk_version resource; 1 selects the BridgeObject
     * receiver, and any other value selects GDK.
     */
    private int gdkVersion = Application.getContext().getResources().getInteger(R.integer.unity_gdk_version);
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this bridge,
     * normally the first caller of getSharedBridge, and throws if that thread has no Looper;
     * posted sends run on that thread.
     */
    private Handler handler = new Handler();

    public static JavaBridge getSharedBridge() {
        if (sharedBridge == null) {
            sharedBridge = new JavaBridge();
        }
        return sharedBridge;
    }

    public void sendBridgeData(final BridgeData data) {
        // Serialization and sending are deferred to the handler's thread, so this returns before
        // anything is sent, and changes made to data before the runnable runs are included.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String serializedString = data.toString();
                JavaBridge.this.sendUnityString(serializedString);
                GameContext.getInstance().log().d("UNITY_DEBUG_SEND", serializedString);
            }
        });
    }

    public static void send(BridgeData data) {
        JavaBridge bridge = JavaBridge.getSharedBridge();
        bridge.sendBridgeData(data);
    }

    /*
     * Handles the incoming raw commands from Unity as json strings
     */

    public void sendScriptString(String message) {
        // The raw string is logged before parsing, so unparsable input still shows up in the
        // UNITY_IO log.
        logUnityIo(IO.IN, message);
        BridgeData data = BridgeData.fromString(message);

        // Null when Gson yields no object, as for empty input; malformed JSON throws from
        // fromString instead of reaching this check.
        if (data == null) {
            log("JavaBridge::sendScriptString cannot create BridgeData from string: " + message);
            return;
        }

        // Client codes 1 to 27 call bridgeCommandClient, which requires setBridgeCommandClient to
        // have been called first.
        switch (data.getMessage()) {
            // Also reached for any unknown numeric code, because BridgeMessage.valueOf maps those
            // codes to COMMAND_NONE.
            case COMMAND_NONE:
                log("JavaBridge::sendScriptString() message is COMMAND_NONE");
                break;
            case COMMAND_CLIENT_READY:
                bridgeCommandClient.onReady();
                break;
            case COMMAND_CLIENT_SHOW_IAP:
                bridgeCommandClient.onShowIAP();
                break;
            case COMMAND_CLIENT_DISMISS_UNITY:
                bridgeCommandClient.onDismissUnity();
                break;
            case COMMAND_CLIENT_PRELOAD_AD:
                bridgeCommandClient.onPreloadAd();
                break;
            case COMMAND_CLIENT_INTERRUPT_ROUND:
                // The casts hold because fromString reparses this code with GenericRoundResults
                // and GenericRoundConfig; the state is passed on as the raw JSON element.
                bridgeCommandClient.onInterruptRound((GenericRoundConfig) data.getRoundConfig(),
                        data.getRoundState(),
                        (GenericRoundResults) data.getRoundResults());
                break;
            case COMMAND_CLIENT_END_ROUND:
                bridgeCommandClient.onEndRound((GenericRoundConfig) data.getRoundConfig(),
                        (GenericRoundResults) data.getRoundResults());
                break;
            case COMMAND_CLIENT_ADJUST_INVENTORY:
                bridgeCommandClient.onAdjustInventory((GenericRoundResults) data.getRoundResults());
                break;
            case COMMAND_CLIENT_PURCHASE_COMMODITY:
                bridgeCommandClient.onPurchaseCommodity((GenericRoundResults) data.getRoundResults());
                break;
            case COMMAND_CLIENT_INTERRUPT_ROUND_AND_DISMISS:
                bridgeCommandClient.onInterruptRoundAndDismiss((GenericRoundConfig) data.getRoundConfig(),
                        data.getRoundState(),
                        (GenericRoundResults) data.getRoundResults());
                break;
            // Accepted without calling the client; the deprecated local-game-end code below is
            // handled the same way.
            case COMMAND_CLIENT_ACHIEVEMENT_UNLOCKED:
                break;
            case COMMAND_CLIENT_SHOW_CHAT:
                bridgeCommandClient.onShowChat();
                break;
            case COMMAND_CLIENT_END_TUTORIAL:
                bridgeCommandClient.onEndTutorial();
                break;
            case COMMAND_CLIENT_TRACK_EVENT:
                bridgeCommandClient.onTrackEvent((GenericRoundResults) data.getRoundResults());
                break;
            case COMMAND_CLIENT_MINIMIZE_OVERLAY:
                bridgeCommandClient.onMinimizeOverlay();
                break;
            case COMMAND_CLIENT_MAXIMIZE_OVERLAY:
                bridgeCommandClient.onMaximizeOverlay();
                break;
            case COMMAND_CLIENT_SHOW_OVERLAY:
                bridgeCommandClient.onShowOverlay();
                break;
            case COMMAND_CLIENT_SHOW_AD:
                bridgeCommandClient.onShowAd();
                break;
            case COMMAND_CLIENT_SHOW_RESIGN_DIALOG:
                bridgeCommandClient.onShowResignDialog();
                break;
            case COMMAND_CLIENT_TRACK_ACHIEVEMENT_PROGRESS:
                // Results are a ProgressDto here because this code's TypeToken reparses them with
                // that type.
                bridgeCommandClient.onTrackAchievementProgress((ProgressDto) data.getRoundResults());
                break;
            case COMMAND_CLIENT_REQUEST_ACHIEVEMENT_SUMMARY:
                bridgeCommandClient.onRequestAchievementSummary();
                break;
            case COMMAND_CLIENT_PROMPT_UPGRADE:
                bridgeCommandClient.onPromptUpgrade();
                break;
            case COMMAND_CLIENT_SHOW_EARN_CURRENCY_PROMPT:
                bridgeCommandClient.onShowEarnCurrencyPrompt();
                break;
            case COMMAND_CLIENT_PROMPT_INTERNAL_ERROR:
                bridgeCommandClient.onPromptInternalError();
                break;
            case COMMAND_CLIENT_SHOW_ACHIEVEMENTS:
                bridgeCommandClient.onShowAchievements();
                break;
            case COMMAND_CLIENT_SHOW_DEVICE_STATS:
                bridgeCommandClient.onShowDeviceStats();
                break;
            case COMMAND_CLIENT_SHOW_OPPONENT_CHATS:
                bridgeCommandClient.onShowOpponentStats();
                break;
            case COMMAND_CLIENT_LOCAL_GAME_END:
                break;
            // Codes meant for Unity are only logged if they arrive on this side; nothing is
            // dispatched.
            case COMMAND_UNITY_DID_DISMISS_IAP:
            case COMMAND_UNITY_NEW_ROUND:
            case COMMAND_UNITY_RESTORE_ROUND:
            case COMMAND_UNITY_UPDATE_INVENTORY:
            case REQUEST_UNITY_INTERRUPT_ROUND:
            case COMMAND_UNITY_CORE_READY:
            case COMMAND_UNITY_WILL_DISMISS_UNITY:
            case COMMAND_UNITY_UNPAUSE:
            case COMMAND_UNITY_START_TUTORIAL:
            case COMMAND_UNITY_BACK_BUTTON_PRESSED:
            case COMMAND_UNITY_PAUSE:
            case COMMAND_UNITY_CHAT_UPDATE:
            case COMMAND_UNITY_AD_WILL_SHOW:
            case COMMAND_UNITY_AD_WILL_DISMISS:
            case COMMAND_UNITY_SHOW_HARNESS:
            case COMMAND_UNITY_DISMISS_HARNESS:
            case COMMAND_UNITY_ACHIEVEMENT_COMPLETE:
            case COMMAND_UNITY_ACHIEVEMENT_SUMMARY:
            case COMMAND_UNITY_IAP_WILL_SHOW:
            case COMMAND_UNITY_IAP_WILL_DISMISS:
            case COMMAND_UNITY_CHAT_WILL_SHOW:
            case COMMAND_UNITY_CHAT_WILL_DISMISS:
            case COMMAND_UNITY_EARN_CURRENCY_PROMPT_WILL_SHOW:
            case COMMAND_UNITY_EARN_CURRENCY_PROMPT_WILL_DISMISS:
                log("JavaBridge::sendScriptString() ToGame message sent to Core! Message = " + (data.getMessage()).name());
                break;
            // Reached only by COMMAND_UNITY_UPDATE_SETTINGS (1024) and
            // COMMAND_UNITY_SHOW_IDLE_SCREEN (1025), the only codes not listed above.
            default:
                log("JavaBridge::sendScriptString() unknown message = " + (data.getMessage().name()) + "forgot to update parser?");
                break;
        }
    }

    /**
     * synchronized keeps the chunks and end token of one message from interleaving with another
     * send through this bridge. On the main thread it only logs a warning and still sends.
     */
    public synchronized void sendUnityString(String string) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            GameContext.getInstance().log().w(TAG, "Don't send bridge messages on the UI thread!");
        }
        GameContext.getInstance().log().d("UNITY_DEBUG", string);
        int length = string.length();
        // Example: 2500 characters give 3 chunks, [0,1000), [1000,2000) and [2000,2500). An exact
        // multiple such as 1000 gives 2 chunks, the second an empty string. An empty string gives
        // 1 and is sent whole.
        int serializedStringCount = (length / MAX_CHARS) + 1;
        assert serializedStringCount > 0;
        if (serializedStringCount > 1) { // divide into multiple sends if string exceeds max characters
            for (int i = 0; i < serializedStringCount; i++) {
                int start = i * MAX_CHARS;
                int end = Math.min(MAX_CHARS + start, length);
                String stringPart = string.substring(start, end);
                UnityPlayer.UnitySendMessage(getReceiverObjectForGdk(), UnityReceiverMethod, stringPart);
                logUnityIo(IO.OUT, stringPart);
            }
        } else {
            UnityPlayer.UnitySendMessage(getReceiverObjectForGdk(), UnityReceiverMethod, string);
            logUnityIo(IO.OUT, string);
        }
        // Every message, chunked or not, ends with a separate EndTransmissionToken send.
        UnityPlayer.UnitySendMessage(getReceiverObjectForGdk(), UnityReceiverMethod, EndTransmissionToken);
        logUnityIo(IO.OUT, EndTransmissionToken);
    }



    private String getReceiverObjectForGdk() {
        return gdkVersion == 1 ? GDK1_UNITY_RECEIVER_OBJECT : GDK2_UNITY_RECEIVER_OBJECT;
    }

    private enum IO {IN, OUT};

    /**
     * Splits a message into log lines of 1024 characters. Every piece but the last gets ';' after
     * the direction and the last gets ':', so a 2500-character message logs OUT; at 0 and 1024 and
     * OUT: at 2048. An empty message logs nothing.
     */
    private static void logUnityIo(IO io, String message) {
        if (UNITY_IO_LOGGING) {
            for (int pos = 0; pos < message.length(); pos += 1024) {
                if (pos + 1024 < message.length()) {
                    Log.i(UNITY_IO, io.name() + ";" + message.substring(pos, pos + 1024));
                } else {
                    Log.i(UNITY_IO, io.name() + ":" + message.substring(pos));
                }
            }
        }
    }

    protected static void log(String text) {
        GameContext.getInstance().log().d("WBLog", "WBLog(Java):" + text);
    }

    /**
     * Replaces any previous client; sendScriptString uses whichever client is set when a command
     * arrives.
     */
    public void setBridgeCommandClient(BridgeCommandClient bridgeCommandClient) {
        this.bridgeCommandClient = bridgeCommandClient;
    }
}

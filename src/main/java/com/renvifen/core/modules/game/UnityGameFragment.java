/*
 * Hosts the shared Unity player view and acts as the Java end of a two-way bridge with it. Unity
 * requests arrive through the BridgeCommandClient callbacks. The fragment turns them into native
 * screens, dialogs, overlays, analytics, saves, inventory changes and purchases. Outgoing messages
 * are BridgeData objects sent through JavaBridge. The static isReady flag controls timing: load
 * stores the game but sends nothing until Unity calls onReady, which then replays load. Lifecycle
 * methods pass resume, pause, focus and configuration changes on to the Unity player, and they
 * create, re-initialize and destroy the purchasing manager.
 */
package com.renvifen.core.modules.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.renvifen.bridge.BridgeCommandClient;
import com.renvifen.bridge.BridgeData;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.interstitial.InterstitialManager;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.Inventory;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.achievements.datasource.AchievementCompleteDto;
import com.renvifen.core.modules.achievements.datasource.AchievementSummaryDto;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.chat.ChatFragment;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.game.api.v3.GenericRoundConfig;
import com.renvifen.core.modules.game.api.v3.GenericRoundResults;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.shared.OnActivityResultObservable;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Update;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.GameContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is meant to host a Unity Player.
 * <p/>
 * It captures calls from Unity that involve actions in the wrapper app, such as displaying views outside of Unity.
 */
public class UnityGameFragment extends GameFragment implements BridgeCommandClient, OnActivityResultObservable {

    private static final String TAG = UnityGameFragment.class.getCanonicalName();

    /**
     * Bound to the looper of the thread that constructs the fragment. Toasts and flow executions
     * are posted through it, so they run on that thread after the current callback returns.
     */
    private Handler handler = new Handler();
    /**
     * Keyed by request code. A second registration with the same code replaces the first, and
     * entries are never removed, so a listener fires for every later result carrying its code.
     */
    private Map<Integer, BaseActivity.OnActivityResultListener> onActivityResultListeners = new HashMap<Integer, BaseActivity.OnActivityResultListener>();
    /**
     * Assigned in onCreateView from the shared bridge. Until then it is null, which is why onReady
     * checks it before sending.
     */
    protected JavaBridge bridge;
    /**
     * Static, so it is shared by every instance of this fragment. This class only ever sets it to
     * true, in onReady.
     */
    protected static boolean isReady;

    /**
     * Created in onViewCreated. onPurchaseCommodity compares its class with the manager chosen for
     * a commodity, to decide whether that manager can be reused.
     */
    private GenericPurchasingManager purchasingManager;
    /**
     * The same listener is passed to every manager this fragment initializes, so purchases from
     * any store report back the same way.
     */
    private GenericPurchasingListener purchasingListener = new GenericPurchasingListener() {
        @Override
        public void onPurchasingSupported(boolean supported) {
            // A supported store produces no message; only the unsupported case shows a toast.
            if (!supported) {
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(com.renvifen.core.Application.getContext(), R.string.purchasing_not_supported, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onSuccess() {
            // After a successful purchase the inventory has changed, so Unity gets the current
            // commodity list.
            sendInventoryToUnity();
        }

        @Override
        public void onError() {
            handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(com.renvifen.core.Application.getContext(), R.string.purchasing_error, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onError(final int code, final String message) {
            handler.post(new Runnable() {
                public void run() {
                    // Code 15011 gets the insufficient-funds string. For any other code the server
                    // message is shown if present, and the generic purchasing error if it is null.
                    if (code == 15011) {
                        Toast.makeText(com.renvifen.core.Application.getContext(), R.string.purchasing_stars_insufficient_funds, Toast.LENGTH_SHORT).show();
                    } else if (message != null) {
                        Toast.makeText(com.renvifen.core.Application.getContext(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(com.renvifen.core.Application.getContext(), R.string.purchasing_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onCancel() {
            handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(com.renvifen.core.Application.getContext(), R.string.purchasing_cancelled, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    @Override
    public void onAction(String action, Bundle extras) {
        if ("com.renvifen.core.modules.achievements.ACHIEVEMENT_CHANGE_EVENT".equals(action)) {
            // Only change events whose achievement.event extra is 200 are handled; all others are
            // ignored. The extras null check guards against broadcasts sent without extras.
            if (extras != null && extras.containsKey("achievement.event") && extras.getInt("achievement.event") == 200) {
                String json = extras.getString("achievement.json");
                // The achievement travels as JSON in the extras and is rebuilt with the shared
                // deserializing parser.
                AchievementWithProgressDto achievement = JsonParser.getDeserializingInstance().fromJson(json, AchievementWithProgressDto.class);

                // Only Goal achievements are reported to Unity as completed. Other types are
                // dropped here.
                if (achievement.getType() == Enums.AchievementType.Goal) {
                    BridgeData<GenericRoundResults, AchievementCompleteDto> bridgeData = new BridgeData<GenericRoundResults, AchievementCompleteDto>(BridgeData.BridgeMessage.COMMAND_UNITY_ACHIEVEMENT_COMPLETE);
                    AchievementCompleteDto achievementCompleteDto = new AchievementCompleteDto(achievement);
                    bridgeData.setConfig(achievementCompleteDto);
                    JavaBridge.getSharedBridge().sendBridgeData(bridgeData);
                }
            }
        } else if ("com.renvifen.core.inventory.INVENTORY_CHANGE_EVENT".equals(action)) {
            sendInventoryToUnity();
        } else if ("com.renvifen.core.push.NEW_MESSAGE".equals(action)) {
            // A push message is relayed only when its sender is the opponent in the loaded game.
            // Unity then receives just a chat-update signal, not the message content.
            if (extras != null && game != null && extras.getLong("com.renvifen.core.push.senderId") == game.getOpponentUserId(prefs.getUserId())) {
                BridgeData<GenericRoundResults, GenericRoundConfig> bridgeData = new BridgeData<GenericRoundResults, GenericRoundConfig>();
                bridgeData.setMessage(BridgeData.BridgeMessage.COMMAND_UNITY_CHAT_UPDATE);
                bridge.sendBridgeData(bridgeData);
            }
        } else {
            // Actions not handled here fall through to GameFragment's handling.
            super.onAction(action, extras);
        }
    }

    /**
     * Overriding the default method since we have to handle the back button natively.
     */
    @Override
    public boolean onBackPressed() {
        // Before Unity has signalled readiness it cannot process a back press, so the fragment
        // leaves directly. Afterwards Unity gets the press and decides. Either way the method
        // returns true, so the Activity never applies its default back behaviour.
        if (!isReady) {
            GameContext.getInstance().log().d(TAG, "onBackPressed - doDismissUnity");
            doDismissUnity();
        } else {
            GameContext.getInstance().log().d(TAG, "onBackPressed - COMMAND_UNITY_BACK_BUTTON_PRESSED");
            BridgeData<GenericRoundResults, GenericRoundConfig> bridgeData = new BridgeData<GenericRoundResults, GenericRoundConfig>();
            bridgeData.setMessage(BridgeData.BridgeMessage.COMMAND_UNITY_BACK_BUTTON_PRESSED);
            bridge.sendBridgeData(bridgeData);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.getUnityPlayer().resume();
        // The manager exists only after onViewCreated. Re-initializing it on each resume rebinds
        // it to the current Activity and this fragment's listener.
        if (purchasingManager != null) {
            purchasingManager.initialize(getActivity(), this, purchasingListener);
        }
    }

    @Override
    public void onPause() {
        boolean exceptionThrown = false;

        super.onPause();
        try {
            // Pausing is wrapped because an IllegalArgumentException here must not stop the
            // finishing and recovery steps below.
            Application.getUnityPlayer().pause();
        } catch (IllegalArgumentException e) {
            // Pausing the Unity player can fail; remember it and recover below
            GameContext.getInstance().log().e(TAG, "exception pausing unity", e);
            exceptionThrown = true;
        }

        // Release the Unity player when the Activity is going away
        if (getActivity().isFinishing()) {
            // The player is quit only when the Activity itself is finishing, not on every pause.
            Application.getUnityPlayer().quit();
        }

        // Recovery runs after the quit check: a failed pause sends the user home and closes this
        // Activity.
        if (exceptionThrown) {
            // If there was a problem pausing Unity, return to home
            // and finish this Activity.
            goHome.run();
            getActivity().finish();
        }
    }

    @SuppressWarnings("unchecked")
	@Override
    public void load(Game game) {
        // The game is stored before the readiness check so that onReady can replay load(this.game)
        // once Unity is ready. Calls made earlier are not lost.
        this.game = game;

        if (!isReady) {
            return;
        }
        // Re-enables the saves that doInterruptRound skips while preventInterruptSave is true.
        preventInterruptSave = false;

        if (game != null) {
            // The game's stored data string is parsed back into a bridge message. Its config,
            // state and results decide which command Unity receives.
            BridgeData<GenericRoundResults, GenericRoundConfig> bridgeData = BridgeData.fromString(game.getGameData());
            // if the game is brand new: config, but no state, no results
            // present a new round
            if (bridgeData.getRoundConfig() != null && bridgeData.getRoundState() == null && bridgeData.getRoundResults() == null) {
                bridgeData.setMessage(BridgeData.BridgeMessage.COMMAND_UNITY_NEW_ROUND);
            }
            // if there is a config and a state
            // restore it
            else if (bridgeData.getRoundConfig() != null && bridgeData.getRoundState() != null) {
                bridgeData.setMessage(BridgeData.BridgeMessage.COMMAND_UNITY_RESTORE_ROUND);
            }
            // otherwise the message is left as it is

            List<InventoryLineItem> inventoryLineItems = InventoryManager.getInstance().getCommodities();
            // The round config always carries the player's current commodity inventory, whichever
            // command is sent.
            Inventory inventory = new Inventory();
            inventory.setLineItems(inventoryLineItems);
            bridgeData.getRoundConfig().setInventory(inventory);
            // Progress stored on the game is applied first. Progress from round results, when
            // present, is applied after it for the same game id, so the results list is the later
            // call.
            if (game.getCoreAchievements() != null) {
                AchievementManager.getInstance().setProgressPerGame(game.getGameId(), game.getCoreAchievements());
            }

            if (bridgeData.getRoundResults() != null) {
                ArrayList<AchievementWithProgressDto> progressPerGame = bridgeData.getRoundResults().getCoreAchievements();
                AchievementManager.getInstance().setProgressPerGame(game.getGameId(), progressPerGame);
            }
            // StoreHelper.otherCommodities is attached so Unity knows the purchasable commodities.
            bridgeData.getRoundConfig().setCommodity(StoreHelper.otherCommodities);
            Preferences preferences = Preferences.getInstance();
            // Marks which players play on this device. In a local game every player gets
            // device=true. In an online game between users 7 and 9 with user 7 on the device, only
            // player 7 is marked. Each player's playerId is also set to its userId.
            for (GenericPlayer player : bridgeData.getRoundConfig().getPlayers()) {
                if (game.isLocal() || (player.isPlayersTurn() && player.getUserId() == preferences.getUserId())) {
                    player.setDevice(true);
                }
                player.setPlayerId(player.getUserId());
                // The device user is always marked, whose turn it is or not. A non-empty local
                // name replaces a differing name from the game data. An empty or null local name
                // leaves the game's name in place.
                if (player.getUserId() == preferences.getUserId()) {
                    player.setDevice(true);
                    // The locally stored name takes precedence over the one in the game data
                    if (preferences.getName() != null &&
                            preferences.getName().length() > 0 &&
                            !preferences.getName().equals(player.getPlayerName())) {
                        player.setPlayerName(preferences.getName());
                    }
                }
            }
            // The start context is sent as its enum constant name, together with the index of the
            // current turn.
            bridgeData.getRoundConfig().setStartGameContext(game.getStartContext().name());
            bridgeData.getRoundConfig().setCurrentTurnIndex(game.getCurrentTurn());
            bridge.sendBridgeData(bridgeData);
        }
    }

    /**
     * Asks Unity to start the tutorial.
     */
    @Override
    public void startTutorialGame() {
        // Sent through the shared bridge rather than the field, so it does not depend on
        // onCreateView having run.
        BridgeData<GenericRoundResults, GenericRoundConfig> bridgeData = new BridgeData<GenericRoundResults, GenericRoundConfig>();
        bridgeData.setMessage(BridgeData.BridgeMessage.COMMAND_UNITY_START_TUTORIAL);
        JavaBridge.getSharedBridge().sendBridgeData(bridgeData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quits the player on destroy whether or not onPause already did, then releases the
        // purchasing manager if one was created.
        Application.getUnityPlayer().quit();
        if (purchasingManager != null) {
            purchasingManager.destroy();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here rather than in onCreateView. It is initialized with this fragment so
        // purchase results reach purchasingListener.
        purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        purchasingManager.initialize(getActivity(), this, purchasingListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering as the bridge's command client makes this fragment the receiver of every
        // Unity callback below. The most recently created view's fragment wins.
        bridge = JavaBridge.getSharedBridge();
        bridge.setBridgeCommandClient(this);

        // The view comes from the application-wide Unity player. Requesting focus lets it receive
        // input as soon as it is shown.
        View view = Application.getUnityPlayer().getView(getActivity());
        view.requestFocus();
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unity needs orientation and other configuration changes forwarded to render correctly.
        Application.getUnityPlayer().configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forwards focus changes so the Unity player can react when the window gains or loses
        // focus.
        Application.getUnityPlayer().windowFocusChanged(hasFocus);
    }

    /**
     * UI
     */

    @Override
    public void pause() {
        // Pausing the game here leaves Unity entirely, through the same path as a Unity dismiss
        // request.
        onDismissUnity();
    }

    /**
     * Bridge commands
     */

    @SuppressWarnings("unchecked")
    @Override
    public void onReady() {
        logFunc();
        // The flag is set before the replay so that load passes its readiness check. Unity
        // receives CORE_READY first and then the round command built by load.
        isReady = true;
        if (bridge != null) {
            BridgeData<GenericRoundResults, GenericRoundConfig> bridgeData = new BridgeData<GenericRoundResults, GenericRoundConfig>();
            bridgeData.setMessage(BridgeData.BridgeMessage.COMMAND_UNITY_CORE_READY);
            bridge.sendBridgeData(bridgeData);
            load(this.game);
        }
    }

    @Override
    public void onShowIAP() {
        logFunc();
        // Logs the store menu before opening it, then logs that the store was shown with source
        // set to "unity".
        com.renvifen.core.Application.getAnalytics().log(Analytics.MENU_store);

        Intents.Builder builder = new Intents.Builder("store.VIEW");
        ((BaseActivity) getActivity()).openIntent(builder.toIntent());
        com.renvifen.core.Application.getAnalytics().log(Analytics.PURCH_store_shown, new Params().put("source", "unity"));
    }

    @Override
    public void onDismissUnity() {
        logFunc();
        doDismissUnity();
    }

    @Override
    public void onPreloadAd() {
        logFunc();
        // Only caches an interstitial so a later onShowAd can show it without waiting.
        InterstitialManager.getInstance().cacheAd();
    }

    @Override
    public void onInterruptRound(GenericRoundConfig roundConfig, JsonElement roundState, GenericRoundResults roundResults) {
        logFunc();
        doInterruptRound(roundConfig, roundState, roundResults);
    }

    private void doInterruptRound(GenericRoundConfig roundConfig, JsonElement roundState, GenericRoundResults roundResults) {
        // Saves are skipped while preventInterruptSave is set; load sets it back to false. The
        // save is not marked as a completed turn (false) and has no callback (null).
        if (!preventInterruptSave) {
            GameManager.saveGame(roundConfig, roundState, roundResults, false, null);
        }
    }

    @Override
    public void onEndRound(GenericRoundConfig config, GenericRoundResults results) {
        logFunc();
        if (FlowManager.isFlowRunning()) {
            // RoundNumber counts this round: two earlier ROUND_OCCURRED events give 3. With scores
            // {10, 25}, Score is 25, the last entry. An empty scores array omits Score.
            Params params = new Params().put("RoundNumber", LimitedEvent.getCount("wb_nuf_limited_events", "ROUND_OCCURRED") + 1);
            if (results.getScores().length > 0) {
                params.put("Score", results.getScores()[results.getScores().length - 1]);
            }
            com.renvifen.core.Application.getAnalytics().log(Analytics.MIXPANEL_finished_round, params);
        }
        // The turn is played synchronously first. The end-of-round flow is posted so it runs after
        // this callback returns.
        playTurn(config, results);
        // Run the end-of-round flow through the handler
        handler.post(new Runnable() {
            public void run() {
                FlowManager.execute(Flow.InjectionPoint.UnityGameFragmentOnEndRound, null, getActivity());
            }
        });
    }

    @Override
    public void onAdjustInventory(GenericRoundResults results) {
        List<InventoryLineItem> inventoryCollected = results.getInventoryCollected();
        // Nothing is adjusted without a loaded game, since adjustments are tied to its game id, or
        // when no items were collected.
        if (game == null || inventoryCollected == null || inventoryCollected.size() == 0) {
            return;
        }
        for (InventoryLineItem lineItem : results.getInventoryCollected()) {
            // Zero-quantity lines are skipped; positive and negative quantities are applied.
            if (lineItem.getQuantity() != 0) {
                InventoryManager.getInstance().adjustInventory(lineItem, game.getGameId());
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPurchaseCommodity(GenericRoundResults results) {
        try {
            String sku = results.getPurchaseCommodity();

            // A SKU unknown to StoreHelper still gets a bare StoreCommodity, so the purchase can
            // be attempted.
            StoreCommodity commodity = StoreHelper.getCommodity(sku);
            if (commodity == null) {
                commodity = new StoreCommodity(sku);
            }
            GenericPurchasingManager manager = GenericPurchasingManager.getDefaultPurchasingManagerForCommodity(commodity);
            // If the commodity's store uses the same manager class as the fragment's, the already
            // initialized manager is reused. Otherwise the new manager is initialized with the
            // same listener so results are handled identically.
            if (manager.getClass() == purchasingManager.getClass()) {
                manager = purchasingManager;
            } else {
                manager.initialize(getCheckedActivity(), this, purchasingListener);
            }
            // Tags the purchase as coming from inside a game.
            manager.setSource(Enums.IapContext.IN_GAME);
            manager.purchase(commodity);
        } catch (BaseFragment.FragmentException e) {
        }
    }

    @Override
    public void onTrackEvent(GenericRoundResults results) {
        logFunc();
        // Events without an analytics payload are ignored.
        if (results.getAnalytics() != null)
            com.renvifen.core.Application.getAnalytics().log(results.getAnalytics());
    }

    /**
     * Saves the interrupted round and leaves Unity.
     */
    @Override
    public void onInterruptRoundAndDismiss(GenericRoundConfig roundConfig, JsonElement roundState, GenericRoundResults roundResults) {
        logFunc();
        // The round is saved before leaving, unless preventInterruptSave is set, so the save never
        // depends on the fragment still being shown.
        doInterruptRound(roundConfig, roundState, roundResults);
        doDismissUnity();
    }

    @Override
    public void onShowChat() {
        logFunc();
        // Preferences are refreshed before use. In the chat intent the local user is the recipient
        // and the opponent the sender, matching the senderId check in onAction.
        prefs = Preferences.getInstance();
        String gameId = game.getGameId();
        long userId = prefs.getUserId();
        long opponentId = game.getOpponentUserId(userId);
        String name = game.getOpponentName(userId);
        Intents.Builder builder = new Intents.Builder("chat.VIEW")
                .add("game.id", gameId)
                .add("com.renvifen.core.push.recipientId", Long.valueOf(userId))
                .add("com.renvifen.core.push.senderId", Long.valueOf(opponentId))
                .add(ChatFragment.EXTRA_OPPONENT_DISPLAY_NAME, name);
        startActivity(builder.toIntent(), true);
    }

    @Override
    public void onEndTutorial() {
        logFunc();
        // Tutorial completion is logged only the first time it happens.
        if (LimitedEvent.isFirst("nuf_tutorial_finish")) {
            com.renvifen.core.Application.getAnalytics().log(Analytics.HELP_tutorial_finish);
        }
        handler.post(new Runnable() {
            public void run() {
                // goHome is passed to the flow as the action to take after it, so the tutorial end
                // can lead back to the home screen.
                FlowManager.execute(Flow.InjectionPoint.UnityGameFragmentOnEndTutorial, goHome, getActivity());
            }
        });
    }

    @Override
    public void onMinimizeOverlay() {
        // Overlay commands from Unity are ignored while a flow is running. Otherwise they are run
        // on the Activity's UI thread.
        if (!FlowManager.isFlowRunning()) {
            try {
                getCheckedActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EndOfTurnOverlayFragment.minimize();
                    }
                });
            } catch (BaseFragment.FragmentException e) {
                GameContext.getInstance().log().e(TAG, "ignoring onMinimizeOverlay", e);
            }
        }
    }

    @Override
    public void onMaximizeOverlay() {
        if (!FlowManager.isFlowRunning()) {
            try {
                getCheckedActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EndOfTurnOverlayFragment.maximize();
                    }
                });
            } catch (BaseFragment.FragmentException e) {
                GameContext.getInstance().log().e(TAG, "ignoring onMaximizeOverlay", e);
            }
        }
    }

    @Override
    public void onShowOverlay() {
        if (!FlowManager.isFlowRunning()) {
            try {
                getCheckedActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A finished game gets the end-of-game overlay, any other the end-of-turn
                        // overlay. Either way it is shown maximized.
                        if (game.isGameOver()) {
                            EndOfTurnOverlayFragment.show(EndOfTurnOverlayFragment.OverlayType.END_OF_GAME, game);
                        } else {
                            EndOfTurnOverlayFragment.show(EndOfTurnOverlayFragment.OverlayType.END_OF_TURN, game);
                        }
                        EndOfTurnOverlayFragment.maximize();
                    }
                });
            } catch (BaseFragment.FragmentException e) {
                GameContext.getInstance().log().e(TAG, "ignoring onShowOverlay", e);
            }
        }
    }

    @Override
    public void onShowAd() {
        try {
            getCheckedActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A promotion takes precedence: the interstitial is shown only when
                    // PromoController did not run one. An unavailable Activity counts as no
                    // promotion.
                    boolean didPromoRun = false;
                    try {
                        didPromoRun = PromoController.onTurnEnd(getCheckedActivity());
                    } catch (BaseFragment.FragmentException e) {
                        // ignore
                    }
                    if (!didPromoRun) {
                        InterstitialManager.getInstance().showAd();
                    }
                }
            });
        } catch (BaseFragment.FragmentException e) {
            GameContext.getInstance().log().e(TAG, "ignoring onShowAd", e);
        }
    }

    @Override
    public void onShowResignDialog() {
        String msg = getString(R.string.confirm_forfeit);
        // The dialog is configured on the calling thread but created and shown on the UI thread
        // below. It cannot be cancelled, so only OK or No closes it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Without a loaded game there is nothing to resign. The dialog still
                        // closes and Unity is still dismissed.
                        if (game != null) {
                            game.resignGame();
                            sendResignOrDecline(game);
                        } else {
                            Log.d(TAG, "onShowResignDialog called before game loaded");
                        }
                        dialog.dismiss();
                        // Unity is told it will be dismissed before the fragment navigates home.
                        BridgeData<GenericRoundResults, GenericRoundConfig> bridgeData = new BridgeData<GenericRoundResults, GenericRoundConfig>();
                        bridgeData.setMessage(BridgeData.BridgeMessage.COMMAND_UNITY_WILL_DISMISS_UNITY);
                        bridge.sendBridgeData(bridgeData);
                        doDismissUnity();
                    }
                });
        builder.setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        try {
            getCheckedActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } catch (BaseFragment.FragmentException e) {
            GameContext.getInstance().log().e(TAG, "ignoring onShowResignDialog", e);
        }
        logFunc();
    }

    @Override
    public void showConfirmGameDialog(final Game game) {
        // The prompt names the opponent as seen from the local user.
        String msg = getString(R.string.confirm_challenge, game.getOpponentName(prefs.getUserId()));
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg).setCancelable(true)
                .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Accepting confirms the challenge and keeps Unity showing.
                        game.confirmGame();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Declining reports the decline, then leaves Unity the same way a resignation
                // does.
                game.declineGame();
                sendResignOrDecline(game);
                dialog.dismiss();
                BridgeData<GenericRoundResults, GenericRoundConfig> bridgeData = new BridgeData<GenericRoundResults, GenericRoundConfig>();
                bridgeData.setMessage(BridgeData.BridgeMessage.COMMAND_UNITY_WILL_DISMISS_UNITY);
                bridge.sendBridgeData(bridgeData);
                doDismissUnity();
            }
        });
        // Cancelling the dialog leaves Unity without confirming or declining the game.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                BridgeData<GenericRoundResults, GenericRoundConfig> bridgeData = new BridgeData<GenericRoundResults, GenericRoundConfig>();
                bridgeData.setMessage(BridgeData.BridgeMessage.COMMAND_UNITY_WILL_DISMISS_UNITY);
                bridge.sendBridgeData(bridgeData);
                doDismissUnity();
            }
        });

        try {
            getCheckedActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } catch (BaseFragment.FragmentException e) {
            GameContext.getInstance().log().e(TAG, "ignoring showConfirmGameDialog", e);
        }
        logFunc();
    }

    @Override
    public void onTrackAchievementProgress(ProgressDto results) {
        // Progress reported while a flow is running is not tracked.
        if (!FlowManager.isFlowRunning()) {
            AchievementManager.getInstance().track(results);
        }
    }

    @Override
    public void onRequestAchievementSummary() {
        if (!FlowManager.isFlowRunning()) {
            BridgeData<GenericRoundResults, AchievementSummaryDto> bridgeData = new BridgeData<GenericRoundResults, AchievementSummaryDto>();
            bridgeData.setMessage(BridgeData.BridgeMessage.COMMAND_UNITY_ACHIEVEMENT_SUMMARY);
            ArrayList<AchievementWithProgressDto> achievements = new ArrayList<AchievementWithProgressDto>();
            // The summary lists completed and active goals, copied into a new list for the DTO.
            achievements.addAll(AchievementManager.getInstance().getCompletedAndActiveGoals());
            AchievementSummaryDto achievementSummaryDto = new AchievementSummaryDto(achievements);
            bridgeData.setConfig(achievementSummaryDto);

            bridge.sendBridgeData(bridgeData);
        }
    }

    @Override
    public void onPromptUpgrade() {
        try {
            // Dismissing the update dialog also leaves Unity, so the game is not played without
            // upgrading.
            Update.showUpdateDialog(getCheckedActivity(),
                    Application.getContext().getString(R.string.update_to_play),
                    Application.getContext().getString(R.string.update_button_go_to_store),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            doDismissUnity();
                        }
                    });
        } catch (BaseFragment.FragmentException e) {
            GameContext.getInstance().log().e(TAG, "ignoring onPromptUpgrade", e);
        }
    }

    @Override
    public void onShowEarnCurrencyPrompt() {
        startActivity(new Intents.Builder("store.VIEW").add("store.startContext", Enums.IapContext.IN_GAME).toIntent(), true);
    }

    @Override
    public void onPromptInternalError() {
        // The toast is posted, but the dismissal below runs at once, without waiting for it.
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(com.renvifen.core.Application.getContext(), R.string.bridge_internal_error, Toast.LENGTH_SHORT).show();
            }
        });
        doDismissUnity();
    }

    @Override
    public void onShowAchievements() {
        startActivity(new Intents.Builder("achievements.VIEW").toIntent(), true);
    }

    @Override
    public void onShowDeviceStats() {
        Intents.Builder stats = new Intents.Builder("stats.VIEW");
        // Stats for the device user; onShowOpponentStats opens the same screen with the opponent's
        // id.
        stats.add("user.id", Long.valueOf(prefs.getUserId()));
        startActivity(stats.toIntent());
    }

    @Override
    public void onShowOpponentStats() {
        Intents.Builder stats = new Intents.Builder("stats.VIEW");
        stats.add("user.id", Long.valueOf(game.getOpponentUserId(prefs.getUserId())));
        startActivity(stats.toIntent());
    }

    /**
     * HELPER METHODS
     */
    private void sendInventoryToUnity() {
        BridgeData<GenericRoundResults, GenericRoundConfig> bridgeData = new BridgeData<GenericRoundResults, GenericRoundConfig>();
        bridgeData.setMessage(BridgeData.BridgeMessage.COMMAND_UNITY_UPDATE_INVENTORY);
        // A fresh, otherwise empty config carries only the inventory, so Unity receives no other
        // round data with this update.
        bridgeData.setConfig(new GenericRoundConfig());

        List<InventoryLineItem> inventoryLineItems = InventoryManager.getInstance().getCommodities();
        Inventory inventory = new Inventory();
        inventory.setLineItems(inventoryLineItems);
        bridgeData.getRoundConfig().setInventory(inventory);
        bridge.sendBridgeData(bridgeData);
    }

    private void doDismissUnity() {
        // Navigates home with a slide transition, hides the end-of-turn overlay, then tells Unity
        // it is being dismissed.
        Intents.Builder builder = new Intents.Builder("home.VIEW");
        startActivity(builder.toIntent());
        getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);

        EndOfTurnOverlayFragment.hide();
        bridge.sendBridgeData(new BridgeData<GenericRoundResults, GenericRoundConfig>(BridgeData.BridgeMessage.COMMAND_UNITY_WILL_DISMISS_UNITY));
    }

    private void logFunc() {
        // logs the name of the calling method
        String func = Thread.currentThread().getStackTrace()[3].getMethodName() + "()";
        Log.d(TAG, func);
    }

    private Runnable goHome = new Runnable() {
        public void run() {
            // The Activity can be gone by the time this runs, for example after a posted flow
            // completes, so it is checked first.
            if (getActivity() != null) {
                getActivity().startActivity(new Intents.Builder("home.VIEW").toIntent());
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handed to the listener registered for that request code. Codes with no
        // listener only reach the superclass.
        if (onActivityResultListeners.containsKey(requestCode)) {
            onActivityResultListeners.get(requestCode).onActivityResult(resultCode, data);
        }
    }

    @Override
    public void registerOnActivityResultListener(int requestCode, BaseActivity.OnActivityResultListener listener) {
        // A second registration for the same request code replaces the first.
        onActivityResultListeners.put(requestCode, listener);
    }

}

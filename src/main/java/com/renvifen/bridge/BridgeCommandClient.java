/*
 * Declares the callbacks that JavaBridge.sendScriptString calls, one for each client command it
 * decodes from Unity's JSON. Round callbacks receive the config, the raw state JSON and the
 * results that BridgeData parsed. Several others receive only the results, and most take no
 * arguments. An implementation must be set on the bridge before Unity sends any of these commands.
 */
package com.renvifen.bridge;

import com.google.gson.JsonElement;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.game.api.v3.GenericRoundConfig;
import com.renvifen.core.modules.game.api.v3.GenericRoundResults;

public interface BridgeCommandClient {
    void onReady();

    void onShowIAP();

    void onPreloadAd();

    void onShowAd();

    void onDismissUnity();

    void onInterruptRound(GenericRoundConfig config, JsonElement state, GenericRoundResults results);

    void onInterruptRoundAndDismiss(GenericRoundConfig config, JsonElement state, GenericRoundResults results);

    void onEndRound(GenericRoundConfig config, GenericRoundResults results);

    void onAdjustInventory(GenericRoundResults results);

    void onPurchaseCommodity(GenericRoundResults results);

    void onShowChat();

    void onEndTutorial();

    void onTrackEvent(GenericRoundResults results);

    void onMinimizeOverlay();

    void onMaximizeOverlay();

    void onShowOverlay();

    void onShowResignDialog();

    /**
     * Receives the message's results field, which BridgeData decodes as a ProgressDto for this
     * command.
     */
    void onTrackAchievementProgress(ProgressDto progressDto);

    void onRequestAchievementSummary();

    void onPromptUpgrade();

    void onShowEarnCurrencyPrompt();

    void onPromptInternalError();

    void onShowAchievements();

    void onShowDeviceStats();

    void onShowOpponentStats();
}

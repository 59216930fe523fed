/*
 * Names every analytics event type the app can report, and turns each constant into the string a
 * given recipient expects. A name comes from the constant's per-recipient override map when that
 * map holds an entry for the recipient. Otherwise it is the constant's declared name passed
 * through NameUtils.toLowerCaseWithUnderscores. Receivers call getName(AnalyticsRecipient) when
 * they need their own label for an event.
 */
package com.renvifen.core.util.analytics.models;

import com.renvifen.core.util.analytics.utils.NameUtils;

import java.util.HashMap;
import java.util.Map;

public enum EventType {
    appOpen,
    fteFlow,
    registration,
    viral,
    promo,
    achievement,
    levelUp,
    connect,
    payment,
    aidInbox,
    aidSend,
    gamesListUpdated,
    tournamentEnter,
    newGameScreen,
    endOfTurnOverlay,
    bonusRollButton,
    storeShown,
    soloStatsScreen,
    purchaseInitiated,
    rivalryStatsScreen,
    vanityItemEquipped,
    aidRequested,
    dmsRewindPrompt,
    dynamicFteFlow,
    tournamentLobbyShown,
    install,
    pushOpen,
    turnSubmitted,
    gameOver,
    attributedInstall,
    scratcherRedeem,
    screenShown,
    pvpGameStarted,
    leftStoreWithoutPurchasing,
    gameEnded,
    awardClaimed,
    clientCrash,
    appActive,
    fastplayEnter,
    insufficientCurrencyForAction,
    helpshift,
    tutorialTestEnrolled,
    suggestedGameCellSelected,
    inventoryItemUsed,
    purchasePrompt,
    watchedIncentivizedVideo,
    appOpenedByPush,
    facebookUpsalePrompt,
    facebookConnectedRewardsReceived,
    connectToFacebook;

    /**
     * Per-recipient name overrides, keyed by destination; each enum constant is a single instance,
     * so every user of that constant shares this one map.
     */
    final Map<AnalyticsRecipient, String> alternateNames = new HashMap<>();

    /**
     * Returns the stored override for recipient when there is one, else the generic name; a null
     * recipient finds no entry in the HashMap and also falls back.
     */
    public String getName(AnalyticsRecipient recipient) {
        String name = alternateNames.get(recipient);
        if (name == null) {
            name = getName();
        }
        return name;
    }

    /**
     * toString is not overridden here, so the input is the constant's declared name, such as
     * levelUp.
     */
    public String getName() {
        return NameUtils.toLowerCaseWithUnderscores(toString());
    }
}

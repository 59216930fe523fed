/*
 * Declares app lifecycle, store, game and inventory analytics events as nested Event subclasses,
 * each fixed to one EventType through its constructor. Most carry no data or a few fields set once
 * at construction. GameEnded derives its type and result strings from a DiceGame, and its
 * shouldFire decides whether a game qualifies. AppOpenedByPush can be written to a Parcel and
 * rebuilt from one.
 */
package com.renvifen.dice.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.lobby.models.UnclaimedReward;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.purchasing.monetization.StoreFront;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;

public class LeanPlumEvents {

    public static final class AppActive extends Event {

        public AppActive() {
            super(EventType.appActive);
        }
    }

    public static final class PvpGameStarted extends Event {

        public PvpGameStarted() {
            super(EventType.pvpGameStarted);
        }
    }

    public static final class LeftStoreWithoutPurchasing extends Event {

        public final String storefrontName;

        public LeftStoreWithoutPurchasing(String storefrontName) {
            super(EventType.leftStoreWithoutPurchasing);
            this.storefrontName = storefrontName;
        }
    }

    public static final class InsufficientCurrencyForAction extends Event {

        public final String action;
        public final String context;
        public final String costKey;
        public final int costQuantity;
        public final int costShortBy;

        /**
         * A null context or costKey becomes a null field instead of failing; costShortBy is stored
         * as given, not computed from the quantity.
         */
        public InsufficientCurrencyForAction(String action, StoreFront context, CommodityKey costKey, int costQuantity, int costShortBy) {
            super(EventType.insufficientCurrencyForAction);
            this.action = action;
            this.context = context != null ? context.name(): null;
            this.costKey = costKey != null? costKey.getKey() : null;
            this.costQuantity = costQuantity;
            this.costShortBy = costShortBy;
        }
    }

    public static final class AwardClaimed extends Event {

        private final UnclaimedReward.RewardType type;

        public AwardClaimed(UnclaimedReward.RewardType type) {
            super(EventType.awardClaimed);
            this.type = type;
        }
    }

    public static final class TutorialStartedWithAbValuesEvent extends Event {
        public TutorialStartedWithAbValuesEvent() {
            super(EventType.tutorialTestEnrolled);
        }
    }

    public static final class FastplayEnter extends Event {
        public FastplayEnter() {
            super(EventType.fastplayEnter);
        }
    }

    public static final class GameEnded extends Event {

        private final String result;
        private final String type;

        /**
         * Both strings are computed once here, from the game's state at the moment of
         * construction.
         */
        public GameEnded(DiceGame game) {
            super(EventType.gameEnded);
            this.result = getResult(game);
            this.type = getType(game);
        }

        /**
         * Checks run in order, so a game flagged as both tournament and DMS reports "tournament",
         * and one matching none of the checks counts as "pvp".
         */
        private String getType(DiceGame diceGame) {
            if(diceGame.isTournament()) {
                return "tournament";
            }
            else if(diceGame.isDms()) {
                return "master_showdown";
            }
            else if(diceGame.isSitAndGoGame()) {
                return "fast_play";
            }
            else {
                return "pvp";
            }
        }

        /**
         * Order matters: tournament and sit-and-go games give "entered" before any winner check. A
         * winner matching the device player gives "player_won", and a winner matching the opponent
         * gives a forfeit or a loss. A never-accepted game gives a decline, and anything left is
         * "tied".
         */
        private static String getResult(DiceGame diceGame) {
            DicePlayer currentPlayer = diceGame.getDevicePlayer();
            DicePlayer otherPlayer = diceGame.getOpponentPlayer();
            // Reference comparison: the device declined only when the game was never accepted and
            // the device player is the same object as player 2; this is read only in the
            // unaccepted branch.
            boolean isRejected = !diceGame.isGameAccepted() && currentPlayer == diceGame.getPlayer2();

            if(diceGame.isTournament() || diceGame.isSitAndGoGame()) {
                return "entered";
            }
            else if(diceGame.getWinningPlayerId() == currentPlayer.getUserId()) {
                return "player_won";
            }
            else if(diceGame.getWinningPlayerId() == otherPlayer.getUserId()) {
                // -1 means no resigning player; any other id turns the opponent's win into
                // "player_forfeited".
                if(diceGame.getResigningPlayerId() != -1) {
                    return "player_forfeited";
                }
                else {
                    return "player_lost";
                }
            }
            else if(!diceGame.isGameAccepted()) {
                if(isRejected) {
                    return "player_declined";
                }
                else {
                    return "opponent_declined";
                }
            }
            else {
                return "tied";
            }
        }

        public static boolean shouldFire(DiceGame diceGame) {
            // Tournament and sit-and-go games qualify only when the device player's turn count is
            // exactly 13, so 12 or 14 does not fire; other games qualify once a game-over date is
            // set.
            return diceGame.isTournament() || diceGame.isSitAndGoGame()? diceGame.getDevicePlayer().getState().getTurnCount() == 13 : diceGame.getGameOverDate() != null;
        }
    }

    public static final class InventoryItemUsed extends Event {
        public final String commodityKey;
        public final int origBalance;
        public final int newBalance;

        public InventoryItemUsed(String commodityKey, int origBalance, int newBalance) {
            super(EventType.inventoryItemUsed);
            this.commodityKey = commodityKey;
            this.origBalance = origBalance;
            this.newBalance = newBalance;
        }
    }

    public static final class WatchedIncentivizedVideo extends Event {

        public String context;
        public int numWatched;
        public int maxCap;

        /**
         * Only context is set here; numWatched and maxCap start at 0 for the caller to fill.
         */
        public WatchedIncentivizedVideo(String context) {
            super(EventType.watchedIncentivizedVideo);
            this.context = context;
        }
    }

    /**
     * Only notificationType is written to the Parcel; rebuilding goes through the public
     * constructor, so super sets the event type again instead of reading it back.
     */
    public static final class AppOpenedByPush extends Event implements Parcelable {

        public String notificationType;

        public AppOpenedByPush(String notificationType) {
            super(EventType.appOpenedByPush);
            this.notificationType = notificationType;
        }

        @Override
        public int describeContents() {
            // Returning 0 says the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This single string is the one the private Parcel constructor reads back; if fields
            // are added, both sides must write and read them in the same order.
            dest.writeString(this.notificationType);
        }

        public static final Parcelable.Creator<AppOpenedByPush> CREATOR = new Parcelable.Creator<AppOpenedByPush>() {
            @Override
            public AppOpenedByPush createFromParcel(Parcel source) {
                return new AppOpenedByPush(source);
            }

            @Override
            public AppOpenedByPush[] newArray(int size) {
                return new AppOpenedByPush[size];
            }
        };

        private AppOpenedByPush(Parcel in) {
            this(in.readString());
        }
    }

    public static final class FacebookUpsalePrompt extends Event {
        public FacebookUpsalePrompt() {
            super(EventType.facebookUpsalePrompt);
        }
    }

    public static final class FacebookConnectedRewardsReceived extends Event {
        public FacebookConnectedRewardsReceived() {
            super(EventType.facebookConnectedRewardsReceived);
        }
    }
}

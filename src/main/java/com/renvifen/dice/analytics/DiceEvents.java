/*
 * Declares the dice game's analytics event payloads, each a nested Event subclass tied to one
 * EventType. Every class passes its type to the Event constructor. Most also offer a constructor
 * that first chains to the no-argument one, to set the type, and then fills the public fields that
 * carry the event's data. DmsRewind and SuggestedGameCellSelected have only the no-argument
 * constructor, so callers assign their fields directly. TournamentEnter derives its values from a
 * tournament and the current inventory, and Helpshift trims null entries from the map its parent
 * builds.
 */
package com.renvifen.dice.analytics;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.ftue.api.models.FtueLesson;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;
import com.renvifen.core.util.analytics.utils.NameUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Exists as a namespace for the Event classes.
 * Do not confuse with {@link EventType}.
 */
public class DiceEvents {

    public static final class AidInbox extends Event {

        public String surfacingReason;
        public int giftsReceived;
        public int requestsWaiting;

        public AidInbox() {
            super(EventType.aidInbox);
        }

        /**
         * Maps accepted to giftsReceived and requested to requestsWaiting; the this() call sets
         * the aidInbox type before any field is written.
         */
        public AidInbox(String surfacingReason, int accepted, int requested) {
            this();
            this.surfacingReason = surfacingReason;
            this.giftsReceived = accepted;
            this.requestsWaiting = requested;
        }
    }

    public static final class AidSend extends Event {

        public int recipients;
        public int existingUsers;

        public AidSend() {
            super(EventType.aidSend);
        }

        /**
         * Stores both counts as passed, with no check on how they relate.
         */
        public AidSend(int recipients, int existingUsers) {
            this();
            this.recipients = recipients;
            this.existingUsers = existingUsers;
        }
    }

    public static final class AidRequested extends Event {

        public int recipients;
        public int existingUsers;

        public AidRequested() {
            super(EventType.aidRequested);
        }

        /**
         * Same fields as AidSend, told apart only by the aidRequested type.
         */
        public AidRequested(int recipients, int existingUsers) {
            this();
            this.recipients = recipients;
            this.existingUsers = existingUsers;
        }
    }

    public static final class GamesListUpdated extends Event {

        public int pvpYourTurn;
        public int pvpTheirTurn;
        public int tournamentYourTurn;

        public GamesListUpdated() {
            super(EventType.gamesListUpdated);
        }

        /**
         * Arguments map in order onto pvpYourTurn, pvpTheirTurn and tournamentYourTurn.
         */
        public GamesListUpdated(int yourTurn, int theirTurn, int tournament) {
            this();
            this.pvpYourTurn = yourTurn;
            this.pvpTheirTurn = theirTurn;
            this.tournamentYourTurn = tournament;
        }
    }

    public static final class TournamentEnter extends Event {
        public String costKey;
        public int costQuantity;
        public int newCurrencyBalance;

        public String startContext;
        public String tournamentId;
        public String tournamentType;

        public TournamentEnter() {
            super(EventType.tournamentEnter);
        }

        public TournamentEnter(TournamentDto dto, Enums.StartContext startContext) {
            this();
            // When getMyEntryCost() returns null, costKey stays null and both numbers stay 0.
            TournamentCommodity commodity = dto.getMyEntryCost();
            if (commodity != null) {
                this.costKey = commodity.getKey().getKey();
                this.costQuantity = commodity.getQuantity();
                // Current inventory quantity minus the cost, without changing the inventory:
                // holding 50 with a cost of 10 reports 40.
                this.newCurrencyBalance = InventoryManager.getQuantity(commodity.getKey()) - commodity.getQuantity();
            }
            // dto, its type and startContext must be non-null; the enum name is converted by
            // NameUtils before it is stored.
            this.startContext = NameUtils.toLowerCaseWithUnderscores(startContext.name());
            this.tournamentId = dto.getId();
            this.tournamentType = dto.getType().name().toLowerCase(Locale.US);
        }
    }

    public static final class NewGameScreen extends Event {

        public String action;

        public NewGameScreen() {
            super(EventType.newGameScreen);
        }

        public NewGameScreen(String action) {
            this();
            this.action = action;
        }
    }

    public static final class EndOfTurnOverlay extends Event {

        public String action;
        public int turnsWaitingOnMe;

        public EndOfTurnOverlay() {
            super(EventType.endOfTurnOverlay);
        }

        public EndOfTurnOverlay(String action, int turns) {
            this();
            this.action = action;
            this.turnsWaitingOnMe = turns;
        }
    }

    public static final class BonusRollButton extends Event {

        public String action;
        public boolean isTournament;
        public boolean isPremiumTournament;
        public boolean isDms;

        public BonusRollButton() {
            super(EventType.bonusRollButton);
        }

        public BonusRollButton(boolean isFree, boolean isTournament, boolean isPremiumTournament, boolean isDms) {
            this();
            // A true isFree records "use_free", false records "use_inventory".
            this.action = isFree ? "use_free" : "use_inventory";
            this.isTournament = isTournament;
            this.isPremiumTournament = isPremiumTournament;
            this.isDms = isDms;
        }
    }

    public static class StoreShown extends Event {
        public String context;

        public StoreShown() {
            super(EventType.storeShown);
        }

        public StoreShown(Enums.IapContext context) {
            this();
            // Uses toString() rather than name(), so any override on the enum decides the reported
            // value.
            this.context = context.toString();
        }
    }

    public static class PurchaseInitiated extends Event {
        public String context;
        public String storeSku;

        /**
         * Chains to the no-argument constructor declared below it, which sets the
         * purchaseInitiated type.
         */
        public PurchaseInitiated(String context, String storeSku) {
            this();
            this.storeSku = storeSku;
            this.context = context;
        }

        public PurchaseInitiated() {
            super(EventType.purchaseInitiated);
        }
    }

    public static class VanityItemEquipped extends Event {
        public String commodityKey;
        public int collectionSize;
        public boolean isStandard;
        public String vanityEquipDomain;

        /**
         * The domain arrives as a plain string, so the caller decides its spelling.
         */
        public VanityItemEquipped(String commodityKey, int collectionSize, boolean isStandard, String vanityEquipDomain) {
            this();
            this.commodityKey = commodityKey;
            this.collectionSize = collectionSize;
            this.isStandard = isStandard;
            this.vanityEquipDomain = vanityEquipDomain;
        }

        public VanityItemEquipped(){
            super(EventType.vanityItemEquipped);
        }
    }

    /**
     * With only a no-argument constructor, every field is set by the caller after construction;
     * unset int fields stay 0 and masterId and towerId stay null.
     */
    public static class DmsRewind extends Event{
        public boolean didRewind;
        public String masterId;
        public int cost;
        public String towerId;
        public int tier;
        public int level;
        public int turn;
        public int playerScore;
        public int masterScore;

        public DmsRewind() {
            // Reports under the dmsRewindPrompt type, whose name differs from the class name.
            super(EventType.dmsRewindPrompt);
        }
    }

    public static final class SoloStatsScreen extends Event {

        public String action;

        public SoloStatsScreen() {
            super(EventType.soloStatsScreen);
        }

        public SoloStatsScreen(String action) {
            this();
            this.action = action;
        }
    }

    public static final class RivalryStatsScreen extends Event {

        public String action;

        public RivalryStatsScreen() {
            super(EventType.rivalryStatsScreen);
        }

        public RivalryStatsScreen(String action) {
            this();
            this.action = action;
        }
    }

    public static final class DynamicFteFlow extends Event {

        public String lessonId;
        public String screenTrigger;
        public int step;
        public boolean fteComplete;

        public DynamicFteFlow() {
            super(EventType.dynamicFteFlow);
        }

        /**
         * lesson and its screen trigger must be non-null; only the lesson id and the trigger's key
         * are kept.
         */
        public DynamicFteFlow(FtueLesson lesson, int step, boolean fteComplete) {
            this();
            this.lessonId = lesson.getId();
            this.screenTrigger = lesson.getScreenTrigger().getKey();
            this.step = step;
            this.fteComplete = fteComplete;
        }
    }

    /**
     * context and deeplink have no constructor parameters and are assigned by the caller.
     */
    public static final class SuggestedGameCellSelected extends Event {

        public String context;
        public String deeplink;

        public SuggestedGameCellSelected() {
            super(EventType.suggestedGameCellSelected);
        }
    }

    public static final class TournamentLobbyShown extends Event {
        public String context;

        public TournamentLobbyShown() {
            super(EventType.tournamentLobbyShown);
        }

        public TournamentLobbyShown(Enums.TournamentLobbyShownContext context) {
            this();
            // Same NameUtils conversion of the enum name as TournamentEnter's start context.
            this.context = NameUtils.toLowerCaseWithUnderscores(context.name());
        }
    }

    public static final class ConnectToFacebook extends Event {
        public String context;
        public boolean success;
        public String item_id;
        public int quantity;

        public ConnectToFacebook() {
            super(EventType.connectToFacebook);
        }

        public ConnectToFacebook(Enums.FbConnectContext context, boolean success, String item_id, int quantity) {
            this();
            // Stores the enum's plain name(), without the case conversion that
            // TournamentLobbyShown applies.
            this.context = context.name();
            this.success = success;
            this.item_id = item_id;
            this.quantity = quantity;
        }
    }

    /**
     * Fields are boxed, so an unset value stays null and toMap drops it instead of reporting false
     * or 0.
     */
    public static final class Helpshift extends Event {
        public Boolean unique_conversation_started;
        public Boolean user_responded;
        public Boolean faq_opened;
        public Boolean faq_closed;
        public Integer survery_score;
        public Boolean rejected_resolution;
        public Boolean accepted_resolution;

        public Helpshift() {
            super(EventType.helpshift);
        }

        @Override
        public Map<String, Object> toMap() {
            List<String> nullKeys = new ArrayList<>();
            Map<String, Object> map = super.toMap();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() == null) {
                    nullKeys.add(entry.getKey());
                }
            }

            for (String key : nullKeys) {
                map.remove(key);
            }
            return map;
        }
    }
}

/*
 * Groups the integer-coded enums exchanged with the server and their conversions back from raw
 * integers. Most enums store an explicit code and convert with a static valueOf(int) that scans
 * values() for an equal code. When nothing matches, it falls back to a fixed default constant, so
 * unknown codes never raise an error. TutorialType, StartContext and IapContext.valueOf instead
 * index by ordinal, which equals the code only when codes run 0, 1, 2 and so on without gaps.
 * CurrencyType also resolves localized plural names through the app's resources.
 */
package com.renvifen.core.api;

import com.renvifen.core.Application;
import com.renvifen.core.R;

import java.util.Locale;

public class Enums {

    private static final String TAG = Enums.class.getCanonicalName();

    /**
     * Each constant pairs a server status code with a coarser client status, and several server
     * codes collapse to one client value, e.g. DEVICE_WON (5) and DEVICE_LOST (6) both map to 4.
     */
    public enum DeviceGameStatus {
        // Server value, client mapped value
        EMPTY(-1, -1),
        REQUEST(1, 1),
        PLAYING(2, 3),
        DEVICE_REJECTED(3, 2),
        OPPONENT_REJECTED(4, 2),
        DEVICE_WON(5, 4),
        DEVICE_LOST(6, 4),
        TIED(7, 5),
        DEVICE_RESIGNED(8, 6),
        OPPONENT_RESIGNED(9, 6);

        private int value;
        private int mappedStatus;

        private DeviceGameStatus(int value, int mappedStatus){
            this.value = value;
            this.mappedStatus = mappedStatus;
        }

        public int getValue(){
            return value;
        }

        public int getMappedStatus() {
            return mappedStatus;
        }

        /**
         * Overloads the built-in valueOf(String). A code with no constant, such as 0 or 10, yields
         * EMPTY, so an unknown code looks the same as an explicit -1.
         */
        public static DeviceGameStatus valueOf(int value){
            DeviceGameStatus gameStatus = EMPTY;

            for(DeviceGameStatus searchStatus : values()) {
                if(searchStatus.getValue() == value) {
                    gameStatus = searchStatus;
                    break;
                }
            }

            return gameStatus;
        }
    }

    public enum SubscriptionType {
        Unknown(0),
        Trial(1),
        Paid(2);

        private int value;

        private SubscriptionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Codes 0 to 2 are recognised; any other code converts to Unknown.
         */
        public static SubscriptionType valueOf(int value) {
            SubscriptionType type = Unknown;

            for(SubscriptionType searchType : values()){
                if(searchType.getValue() == value){
                    type = searchType;
                    break;
                }
            }

            return type;
        }
    }

    public enum AchievementIncrementMode {
        INCREMENT(0),
        SET(1);

        private int value;

        private AchievementIncrementMode(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any code other than 1 converts to INCREMENT.
         */
        public static AchievementIncrementMode valueOf(int value){
            AchievementIncrementMode type = INCREMENT;

            for(AchievementIncrementMode searchType : values()){
                if(searchType.getValue() == value){
                    type = searchType;
                    break;
                }
            }

            return type;
        }

    }

    public enum AchievementStatus {
        Incomplete(0),
        ReadyForCompletion(1),
        Complete(2),
        /**
         * The client-side marker uses code 15, leaving 3 to 14 unassigned; those codes convert to
         * Incomplete.
         */
        ClientMarkedReadyForCompletion(15);

        private int value;

        private AchievementStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static AchievementStatus valueOf(int value) {
            AchievementStatus status = Incomplete;

            for(AchievementStatus searchStatus : values()){
                if(searchStatus.getValue() == value) {
                    status = searchStatus;
                    break;
                }
            }

            return status;
        }
    }

    public enum AchievementRewardType {
        Unknown(0),
        Star(1),
        Commodity(2);

        private int value;

        private AchievementRewardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unrecognised codes fall back to Unknown, which is also the constant for code 0.
         */
        public static AchievementRewardType valueOf(int value){
            AchievementRewardType type = Unknown;

            for(AchievementRewardType searchType : values()){
                if(searchType.getValue() == value){
                    type = searchType;
                    break;
                }
            }

            return type;
        }
    }

    public enum AchievementTrackingMethod {
        Unknown(0),
        None(1),
        ClientTracksPerGame(2),
        ClientTracksCrossGame(3),
        ServerTracks(4);

        private int value;

        private AchievementTrackingMethod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown (0) is both a valid code and the fallback for codes outside 0 to 4.
         */
        public static AchievementTrackingMethod valueOf(int value){
            AchievementTrackingMethod method = Unknown;

            for(AchievementTrackingMethod searchMethod : values()){
                if(searchMethod.getValue() == value){
                    method = searchMethod;
                    break;
                }
            }

            return method;
        }
    }

    public enum AchievementType {
        Unknown(0),
        Goal(1),
        MetaAchievement(2),
        CyderoAchievement(3);

        private int value;

        private AchievementType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Codes outside 0 to 3 resolve to Unknown.
         */
        public static AchievementType valueOf(int value){
            AchievementType type = Unknown;

            for(AchievementType searchType : values()){
                if(searchType.getValue() == value){
                    type = searchType;
                    break;
                }
            }

            return type;
        }
    }

    public enum AchievementScope {
        Unknown(0),
        Default(1),
        Daily(2);

        private int value;

        private AchievementScope(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Codes outside 0 to 2 resolve to Unknown.
         */
        public static AchievementScope valueOf(int value){
            AchievementScope scope = Unknown;

            for(AchievementScope searchScope : values()){
                if(searchScope.getValue() == value){
                    scope = searchScope;
                    break;
                }
            }

            return scope;
        }
    }

    public enum LedgerEntryType {
        PURCHASE_CREDIT(1),
        PURCHASE_DEBIT(2),
        IN_GAME_BONUS(3),
        IN_GAME_USE(4),
        INCENTIVIZED_INVITE(5),
        HOLIDAY_PROMOTION(6),
        CUSTOMER_SERVICE_ADMIN(7),
        DATA_MIGRATION(8),
        ADDRESS_BOOK_INVITE(9),
        OFFER_REDEMPTION(10),
        OFFER_REDEMPTION_ROLLBACK(11),
        V1_PURCHASE(12),
        V2_PURCHASE(13),
        V1_REDEEM_FREE_BONUS_ROLLS(14),
        V1_CREDIT_BONUS_ROLLS(15),
        /**
         * Codes are not contiguous: 16 to 19 and 21 to 29 have no constant.
         */
        JOIN_GAME_INCENTIVE(20),
        TUTORIAL_FINISH_BONUS(30);

        private int value;
        private LedgerEntryType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * No Unknown constant exists, so an unmatched code such as 16 converts to PURCHASE_CREDIT.
         */
        public static LedgerEntryType valueOf(int value){
            LedgerEntryType type = PURCHASE_CREDIT;
            for(LedgerEntryType searchType : values()){
                if(searchType.getValue() == value){
                    type = searchType;
                    break;
                }
            }
            return type;
        }
    }

    public enum CurrencyType {
        /**
         * Each constant carries its commodity id as the server code and an Android plurals
         * resource id for its display name.
         */
        BONUS_ROLLS(1, R.plurals.currency_bonus_roll),
        COINS(2, R.plurals.currency_coin);

        private int commodityId;
        private int namePluralsResource;

        private CurrencyType(int commodityId , int namePluralsResource) {
            this.commodityId = commodityId;
            this.namePluralsResource = namePluralsResource;
        }

        public int getCommodityId() {
            return commodityId;
        }

        /**
         * Lookup is by commodity id, and anything other than 1 or 2 gives COINS.
         */
        public static CurrencyType valueOf(int value){
            CurrencyType type = COINS;

            for (CurrencyType searchType : values()) {
                if(searchType.getCommodityId() == value) {
                    type = searchType;
                    break;
                }
            }

            return type;
        }

        public String getName() {
            // Passes quantity 1, which selects the singular entry in locales such as English.
            return getName(1);
        }

        public String getName(int quantity) {
            // getQuantityString picks the plural entry by the current locale's rules, e.g.
            // quantity 3 selects the "other" form in English.
            return Application.getContext().getResources().getQuantityString(namePluralsResource, quantity);
        }

    }

    /**
     * There are no explicit codes: the ordinal is the value, so reordering or inserting constants
     * changes what every number means.
     */
    public enum TutorialType{

        TUTORIAL_TYPE_NONE,
        TUTORIAL_TYPE_1,
        TUTORIAL_TYPE_2,
        TUTORIAL_TYPE_3,
        TUTORIAL_TYPE_4;

        public static TutorialType valueOf(int value){
            TutorialType[] tutorialType = TutorialType.values();

            // Out-of-range values, e.g. -1 or 5, give TUTORIAL_TYPE_NONE.
            if(value >= 0 && value < tutorialType.length){
                return tutorialType[value];
            }else{
                return TUTORIAL_TYPE_NONE;
            }

        }

        @Override
        public String toString(){
            // Returns the ordinal as text, e.g. "2" for TUTORIAL_TYPE_2, not the constant name.
            return this.ordinal() + "";
        }

        public int getValue(){
            return this.ordinal();
        }
    }

    public enum IapContext {
        // Do not change enum values
        NONE(0),
        /**
         * From IAP_SCREEN on, the codes are successive powers of two, 1 through 4096.
         */
        IAP_SCREEN(1),
        IN_GAME(2),
        FAST_TRACK_MORE(4),
        SLOT_MACHINE(8),
        POWERUP_SELECT(16),
        FAST_TRACK_OPTION_3(32),
        FAST_TRACK_OPTION_4(64),
        PROMO_SALE(128),
        CHARACTER(256),
        RESTORE_PURCHASE(512),
        LINK(1024),
        TOURNAMENT(2048),
        REMOVE_ADS(4096);

        private int value;
        private IapContext(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Seven constants have fixed source strings, and every other one falls back to its
         * lowercased name, e.g. FAST_TRACK_MORE gives "fast_track_more". Locale.ENGLISH keeps the
         * result independent of device language rules such as the Turkish dotless i.
         */
        public String getSource() {
            String source;
            switch(this) {
                case IAP_SCREEN: source = "menu"; break;
                case SLOT_MACHINE: source = "slot"; break;
                case POWERUP_SELECT: source = "select"; break;
                case IN_GAME: source = "in_game_screen"; break;
                case RESTORE_PURCHASE: source = "restore_purchase"; break;
                case CHARACTER: source = "character"; break;
                case LINK: source = "link"; break;
                default: source = this.name().toLowerCase(Locale.ENGLISH);
            }
            return source;
        }


        /**
         * Indexes by ordinal, not by code: valueOf(4) returns SLOT_MACHINE (ordinal 4, code 8),
         * while fromValue(4) returns FAST_TRACK_MORE. Values outside 0 to 13 give NONE.
         */
        public static IapContext valueOf(int value){
            IapContext[] iapValues = IapContext.values();
            IapContext type = NONE;


            if (value >= 0 && value < iapValues.length) {
                type = iapValues[value];
            }

            return type;

        }

        /**
         * Matches the exact code, so a combination such as 3 (1 | 2) matches nothing and gives
         * NONE.
         */
        public static IapContext fromValue(int raw){
            IapContext type = NONE;
            for(IapContext iapContext : IapContext.values()){
                if(iapContext.getValue() == raw) {
                    type = iapContext;
                    break;
                }
            }
            return type;
        }
    }

    public enum StartContext{
        Unknown(0),
        Random(1),
        PostGameRematch(2),
        Username(3),
        Friend(4),
        RematchList(5),
        BotInitiatedRematch(6),
        BotRetentionChallenge(7),
        BotSlowRandom(8),
        AfterTurnOverlayFacebook(9),
        AfterTurnOverlayRematchList(10),
        AfterTurnOverlayStranger(11),
        BotPromo(12),
        FriendJoinPush(13),
        NotificationInbox(14),
        DeepLink(15),
        TournamentStandings(16),
        TournamentLeaderboards(17),
        TournamentNewGameMenu(18),
        TournamentTakeover(19),
        TournamentTakeoverMoreInfo(20),
        TournamentPostGame(21),
        TournamentDeepLink(22),
        TournamentMainMenu(23),
        TournamentAfterTurn(24),
        TournamentPromo(25),
        BotChallengeRequested(26);

        private int value;
        private StartContext(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Codes run 0 to 26 in declaration order, so the ordinal index equals the code; values
         * outside that range give Unknown.
         */
        public static StartContext valueOf(int value){
            StartContext[] startContexts = StartContext.values();
            StartContext startContext = Unknown;
            if(value >= 0 && value < startContexts.length){
                startContext = startContexts[value];
            }
            return startContext;
        }

        @Override
        public String toString(){
            // As with TutorialType, the text is the ordinal, which here equals the code, e.g. "15"
            // for DeepLink.
            return this.ordinal() + "";
        }
    }

    public enum Medium{
        SMS(0),
        EMAIL(1),
        FACEBOOK(2),
        WEB(3),
        TWITTER(4),
        UNKNOWN(1024);

        private int value;
        private Medium(int value){this.value = value;}

        public int getValue(){
            return value;
        }

        /**
         * UNKNOWN uses 1024 rather than the next number, so negatives and codes 5 to 1023 convert
         * to UNKNOWN.
         */
        public static Medium valueOf(int value){
            Medium type = UNKNOWN;

            for(Medium searchMedium : values()){
                if(searchMedium.getValue() == value){
                    type = searchMedium;
                    break;
                }
            }

            return type;
        }
    }

    public enum TournamentStatus {
        UNKNOWN(0),
        PENDING(1),
        ACTIVE(2),
        DEACTIVATED(3);

        private int value;

        TournamentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Codes outside 0 to 3 resolve to UNKNOWN.
         */
        public static TournamentStatus valueOf(int value){
            TournamentStatus type = UNKNOWN;

            for(TournamentStatus searchType : values()){
                if(searchType.getValue() == value){
                    type = searchType;
                    break;
                }
            }

            return type;
        }
    }

    public enum TournamentType {
        UNKNOWN(0),
        DAILY(1),
        WEEKLY(2),
        MONTHLY(3);

        private int value;

        TournamentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The fallback here is DAILY rather than UNKNOWN, so only code 0 yields UNKNOWN and e.g. 7
         * yields DAILY.
         */
        public static TournamentType valueOf(int value){
            TournamentType type = DAILY;

            for(TournamentType searchType : values()){
                if(searchType.getValue() == value){
                    type = searchType;
                    break;
                }
            }

            return type;
        }
    }

    public enum Games {
        DICE(0),
        CHECKERS (1),
        BACKGAMMON(2),
        FARKLE(3),
        GEMS(4),
        ROCKS(5),
        BUBBLES(6),
        PINOUT(7),
        MINIGOLF(8),
        STUB(9),
        PICTURE_WARS(10),
        SKEEBALL(11),
        SLIDETRIVIA(12),
        WORDWARS(13),
        MINDSHARE(14);

        private int value;
        private Games(int value){
            this.value = value;
        }
        public int getValue(){
            return value;
        }

        /**
         * Unmatched codes, e.g. 15, resolve to DICE (0).
         */
        public static Games valueOf(int value){
            Games type = DICE;

            for(Games searchType : values()){
                if(searchType.getValue() == value){
                    type = searchType;
                    break;
                }
            }

            return type;
        }

        /**
         * Lowercased constant name, e.g. PICTURE_WARS gives "picture_wars".
         */
        public String toLowerString() {
            return this.name().toLowerCase(Locale.ENGLISH);
        }
    }

    public enum AppRequestEntityType {
        OFFER(1),
        TURN_REQUEST(2),
        INVITE(3);
        private int value;
        private AppRequestEntityType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }

        /**
         * Unmatched codes, including 0, resolve to INVITE.
         */
        public static AppRequestEntityType valueOf(int value){
            AppRequestEntityType type = INVITE;

            for(AppRequestEntityType searchType : values()){
                if(searchType.getValue() == value){
                    type = searchType;
                    break;
                }
            }

            return type;
        }
    }
}

/*
 * Maps numeric or string codes to typed enum constants. Each constant's fields are set once in its
 * private constructor and never change, so no state is shared. Many enums keep an int code behind
 * getValue or getId and offer a static lookup that scans values() and returns a fixed default when
 * no code matches. Several override toString to return that code as text, and IapContext and
 * FbConnectContext return an analytics name instead. TournamentType also carries Android resource
 * IDs, and CommodityItemType can be written to and read from a Parcel.
 */
package com.renvifen.core.api.enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvifen.dice.free.R;

import java.util.Locale;

public class Enums {

    private static final String TAG = Enums.class.getCanonicalName();

    public enum LeaderboardRankMethod {
        FIXED(0),
        PERCENTAGE(1);

        private int value;

        private LeaderboardRankMethod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * This overloads the built-in valueOf(String), so an int argument always reaches this
         * method. An unmatched code such as 7 falls back to FIXED, which is also what 0 returns,
         * so the result alone cannot tell a bad code from a real FIXED.
         */
        public static LeaderboardRankMethod valueOf(int value) {
            for (LeaderboardRankMethod leaderboardRankMethod : LeaderboardRankMethod.values()) {
                if (leaderboardRankMethod.getValue() == value) {
                    return leaderboardRankMethod;
                }
            }
            return FIXED;
        }
    }

    public enum SitAndGoStatus {
        PLAYING(0),
        WAITINGFORPLAYERS(1),
        COMPLETED(2),
        HIDDEN(3);

        private int value;

        private SitAndGoStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The scan returns the first constant whose code matches. Any other code, such as 4 or -1,
         * gives PLAYING, the same result as code 0.
         */
        public static SitAndGoStatus valueOf(int value) {
            for (SitAndGoStatus sitAndGoStatus : SitAndGoStatus.values()) {
                if (sitAndGoStatus.getValue() == value) {
                    return sitAndGoStatus;
                }
            }
            return PLAYING;
        }
    }

    public enum TournamentType {
        UNKNOWN(0),
        DAILY(1),
        WEEKLY(2),
        MONTHLY(3),
        LEVELED(4),
        PREMIUM(5,
                R.drawable.tournament_premium_info_background,
                R.color.fragment_tournament_info_score_premium_text_color);

        private int value;
        /**
         * These are resource IDs from the app's generated R class. The one-argument constructor
         * fills in the shared default drawable and color, so of all six constants only PREMIUM
         * carries its own pair.
         */
        public final int backgroundRes;
        public final int scoreColor;

        private TournamentType(int value) {
            this.value = value;
            this.backgroundRes = R.drawable.tournament_info_background;
            this.scoreColor = R.color.fragment_tournament_info_score_text_color;
        }

        /**
         * Used only by PREMIUM. The arguments are stored as given, so they must be a drawable ID
         * and then a color ID, in that order.
         */
        private TournamentType(int value, int backgroundId, int scoreTextColor) {
            this.value = value;
            this.backgroundRes = backgroundId;
            this.scoreColor = scoreTextColor;
        }

        public int getValue() {
            return value;
        }

        /**
         * The fallback is UNKNOWN. An unrecognized code such as 9 gives UNKNOWN, as does 0.
         */
        public static TournamentType valueOf(int value) {
            for (final TournamentType t : TournamentType.values()) {
                if (t.getValue() == value) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }

    public enum TournamentSubType {
        UNKNOWN(0),
        STANDARD(1),
        CHAMPIONSHIP(2);

        private int value;

        private TournamentSubType(int value) { this.value = value; }

        public int getValue() { return value; }

        /**
         * An unmatched code, such as 3, gives UNKNOWN, which is indistinguishable from a real code
         * 0.
         */
        public static TournamentSubType valueOf(int value) {
            for (final TournamentSubType t : TournamentSubType.values()) {
                if (t.getValue() == value) {
                    return t;
                }
            }

            return UNKNOWN;
        }
    }

    public enum TournamentStatus {
        UNKNOWN(0),
        PENDING(1),
        ACTIVE(2),
        DEACTIVATED(3);

        private int value;

        private TournamentStatus(int val) { this.value = val; }

        public int getValue() { return value; }

        /**
         * Codes above 3 or below 0 give UNKNOWN, for example 4 maps to UNKNOWN.
         */
        public static TournamentStatus valueOf(int value) {
            for (final TournamentStatus t : TournamentStatus.values()) {
                if (t.getValue() == value) {
                    return t;
                }
            }

            return UNKNOWN;
        }
    }

    /**
     * These constants carry no code, so only name() or ordinal() identify them. The names are in
     * lower camel case, so name() returns text such as "mainMenu" exactly as written.
     */
    public enum TournamentLobbyShownContext {
        mainMenu,
        eventLobby,
        stats,
        deeplink,
        sitAndGoEndOfTurn,
        contextualAward,
    }

    public enum Games {
        DICE(0);

        private int value;

        private Games(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * DICE is the only constant, so every input returns DICE, whether it is 0 or anything
         * else.
         */
        public static Games valueOf(int value) {
            for (final Games game : Games.values()) {
                if (game.getValue() == value) {
                    return game;
                }
            }
            return DICE;
        }

        /**
         * Locale.ENGLISH keeps the result independent of the device locale: DICE always becomes
         * "dice".
         */
        public String toLowerString() {
            return name().toLowerCase(Locale.ENGLISH);
        }
    }

    public enum StreakChestTier {
        BLUE(0),
        RED(1),
        BRONZE(2),
        SILVER(3),
        GOLD(4);

        private int value;

        private StreakChestTier(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * This reads the private field directly rather than calling getValue. An unmatched id such
         * as 5 gives BLUE, the same as id 0.
         */
        public static StreakChestTier fromInt(int id) {
            for(StreakChestTier chestTier: StreakChestTier.values()) {
                if (chestTier.value == id) {
                    return chestTier;
                }
            }

            return BLUE;
        }
    }

    /**
     * The codes are not contiguous. LobalPlay uses -1, and 32–39, 42–46 and 54–58 have no
     * constant.
     */
    public enum StartContext {
        LobalPlay(-1),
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
        BotChallengeRequested(26),
        TournamentIncentivizedEntry(27),
        LeaderboardPlayerChallenged(28),
        TournamentReentry(29),
        SinglePlayer(30),
        FriendFinder(31),
        PhantomFacebookFriend(40),
        PhantomNUXGame(41),
        SitAndGoEventLobby(47),
        SitAndGoStandings(48),
        TournamentEventLobby(49),
        PromotedBuddy(50),
        MatchOfTheDay(51),
        StatsRivalryScreen(52),
        StatsProfileScreen(53),
        TournamentLobby(59),
        ContextualAwards(60);

        private int value;

        private StartContext(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any code in a gap, such as 35, or beyond the range, such as 61, returns Unknown, not
         * null.
         */
        public static StartContext valueOf(int index) {
            for (final StartContext startContext : StartContext.values()) {
                if (startContext.getValue() == index) {
                    return startContext;
                }
            }
            return Unknown;
        }

        /**
         * This returns the numeric code, so "" + LobalPlay yields "-1". Code that needs the
         * constant's name must call name().
         */
        @Override
        public String toString() {
            return "" + value;
        }
    }

    public enum PhantomUserType {
        Facebook(1), SMS(2), Email(3);

        private int value;

        private PhantomUserType(int value) {
            this.value = value;
        }

    }

    public enum IapContext {
        NONE("unknown"),
        IAP_SCREEN("menu"),
        IN_GAME("in_game_screen"),
        FAST_TRACK_MORE("fast_track_more"),
        @Deprecated SLOT_MACHINE("slot"),
        @Deprecated POWERUP_SELECT("select"),
        FAST_TRACK_OPTION_3("fast_track_3"),
        FAST_TRACK_OPTION_4("fast_track_4"),
        FAST_TRACK_OPTION_5("fast_track_5"),
        PROMO_SALE("promo_sale"),
        @Deprecated CHARACTER("character"),
        RESTORE_PURCHASE("restore_purchase"),
        LINK("link"),
        TOURNAMENT("tournament"),
        ACHIEVEMENT("achievement"),
        REMOVE_ADS("remove_ads"),
        SCRATCHERS("scratchers"),
        DMS_EXPIRATION("dice_master_showdown_expiration"),
        DMS_REWIND("dice_master_showdown_rewind"),
        FORCED_TUTORIAL_SPENDING("forced_tutorial_spending"),
        FAST_PLAY("fast_play"),
        DMS_PAY_AHEAD("dice_master_showdown_pay_ahead"),
        SCREEN_SCRATCHERS("screen_scratchers"),
        RANKED_PLAY("ranked_play"),
        TRIPLE_REPLAY("triple_replay"),
        BUY_VANITY_DICE("buy_vanity_dice"),
        PROMOTED_STOREFRONT("promoted_storefront"),
        NEW_USER_OFFERS("new_user_offers");

        private String analyticsSourceName;

        private IapContext(String name) {
            this.analyticsSourceName = name;
        }

        @Override
        public String toString() {
            return analyticsSourceName;
        }
    }

    public enum InsufficientCurrencyContext {
        TRIPLE_RELAY(0),
        TOURNAMENT(1),
        RANKED_PLAY(2),
        DMS_REWIND(3),
        DMS_PAY_AHEAD(4),
        DMS_RESURRECT(5);

        private int value;

        private InsufficientCurrencyContext(int value) {
            this.value = value;
        }
    }

    /**
     * toString returns the analytics name, for example FB_NEW_GAME_SCREEN gives
     * "FB_NewGameScreen". The built-in valueOf(String) still expects the upper-case constant name,
     * not this text.
     */
    public enum FbConnectContext {
        FB_TUTORIAL_PROMPT("FB_TutorialPrompt"),
        FB_INTERSTITIAL_PROMPT_SHOWN("FB_InterstitialPromptShown"),
        FB_INTERSTITIAL_PROMPT_CLICKED("FB_InterstitialPromptClicked"),
        FB_CUSTOM_DICE_PROMPT("FB_CustomDicePrompt"),
        FB_VANITY_FRAME_PROMPT("FB_VanityFramePrompt"),
        FB_NEW_GAME_SCREEN("FB_NewGameScreen"),
        FB_MATCH_OF_THE_DAY("FB_MatchOfTheDay"),
        FB_DMS_LOBBY_LEADERBOARD("FB_DMSLobbyLeaderboard"),
        FB_TOURNAMENTS_LOBBY_LEADERBOARD("FB_TournamentsLobbyLeaderboard"),
        FB_DICE_DUEL_LOBBY_LEADERBOARD("FB_DiceDuelLobbyLeaderboard"),
        FB_XP_LEADERBOARD("FB_XPLeaderboard"),
        FB_TOURNAMENT_EVENT_BOARD("FB_TournamentEventBoard"),
        FB_COMMUNITY_EVENT("FB_CommunityEvent");

        private String analyticsSourceName;

        private FbConnectContext(String aName) {
            this.analyticsSourceName = aName;
        }

        @Override
        public String toString() {
            return analyticsSourceName;
        }
    }

    public enum SSOType {
        Facebook(0),
        GoogleNew(1);

        private int value;

        private SSOType(int value) {
            this.value = value;
        }

        /**
         * Returns the code as text, so GoogleNew gives "1". name() is needed to get "GoogleNew".
         */
        @Override
        public String toString() {
            return "" + value;
        }
    }

    /**
     * The codes are grouped with gaps, such as 17–19, 25–29 and 34–39, and many values above 41
     * have no constant.
     */
    public enum LedgerEntryType {
        UNKNOWN(0),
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
        V1_DEBIT_BONUS_ROLLS(16),
        JOIN_GAME_INCENTIVE(20),
        REFERRAL_INCENTIVE(21),
        REFERRED_USER_FINISHED_GAME(22),
        ACHIEVEMENT(23),
        END_OF_GAME_INCENTIVE(24),
        TUTORIAL_FINISH_BONUS(30),
        INCENTIVIZED_INVITE_APP_REQUEST(31),
        GAME_OVER_AWARD(32),
        FACEBOOK_CONNECT_BONUS(33),
        OUTAGE_CREDIT(40),
        PROMO_LAUNCH_TOOL(50),
        INCENTIVIZED_VIDEO_WATCHED(60),
        HOTFIX_SUBSCRIPTION_BUG(70),
        TOURNAMENT_ENTRY(80),
        TOURNAMENT_PRIZE(81),
        TOURNAMENT_BUDDIES_LIST_PRIZE(82),
        UNLOCK_ACHIEVEMENT_WITH_COINS(90),
        IAP_CORRECTION(100),
        SINGLE_PLAYER_LEVEL_ENTRY_FEE(110),
        INITIAL_CAPPED_INVENTORY_REFIL(120),
        GIFT_DEBIT(131),
        GIFT_CREDIT(132),
        GIFT_DEBIT_ROLLBACK(133),
        DICE_ULTIMATE_RANDOM_SKIN_AWARD(140),
        DICE_ULTIMATE_NO_ADS_FOR_PAID_USERS(141);

        private int value;

        private LedgerEntryType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The fallback is PURCHASE_CREDIT, not UNKNOWN. So 17 gives PURCHASE_CREDIT while 0 gives
         * UNKNOWN, and an unknown code cannot be told apart from a real code 1.
         */
        public static LedgerEntryType valueOf(int value) {
            for (final LedgerEntryType t : LedgerEntryType.values()) {
                if (t.getValue() == value) {
                    return t;
                }
            }

            return PURCHASE_CREDIT;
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
         * Codes other than 0–2, such as 5, return Unknown.
         */
        public static AchievementScope valueOf(int value) {
            for (final AchievementScope t : AchievementScope.values()) {
                if (t.getValue() == value) {
                    return t;
                }
            }

            return Unknown;
        }
    }

    public enum AchievementType {
        Unknown(0),
        Goal(1),
        MetaAchievement(2),
        CyderoAchievement(3),
        Level(4);

        private int value;

        private AchievementType(int value) {
            this.value = value;
        }


        public int getValue() {
            return value;
        }

        /**
         * An unmatched code such as 9 returns Unknown, the same as code 0.
         */
        public static AchievementType valueOf(int value) {
            for (final AchievementType t : AchievementType.values()) {
                if (t.getValue() == value) {
                    return t;
                }
            }

            return Unknown;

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
         * Codes outside 0–4 return Unknown.
         */
        public static AchievementTrackingMethod valueOf(int value) {
            for (final AchievementTrackingMethod t : AchievementTrackingMethod.values()) {
                if (t.getValue() == value) {
                    return t;
                }
            }

            return Unknown;
        }
    }

    /**
     * The codes jump from 2 to 15, so 3 through 14 match nothing.
     */
    public enum AchievementStatus {
        Incomplete(0),
        ReadyForCompletion(1),
        Complete(2),
        ClientMarkedReadyForCompletion(15);

        private int value;

        private AchievementStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The fallback is Incomplete, so an unmatched code such as 3 reads as code 0, not as an
         * error.
         */
        public static AchievementStatus valueOf(int value) {
            for (final AchievementStatus t : AchievementStatus.values()) {
                if (t.getValue() == value) {
                    return t;
                }
            }

            return Incomplete;
        }
    }

    public enum AchievementIncrementMode {
        INCREMENT(0),
        SET(1);

        private int value;

        private AchievementIncrementMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Anything other than 1 gives INCREMENT, so a bad code such as 2 is treated like 0.
         */
        public static AchievementIncrementMode valueOf(int value) {
            for (final AchievementIncrementMode t : AchievementIncrementMode.values()) {
                if (t.getValue() == value) {
                    return t;
                }
            }

            return INCREMENT;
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
         * Codes outside 0–2 return Unknown.
         */
        public static SubscriptionType valueOf(int value) {
            for (final SubscriptionType t : SubscriptionType.values()) {
                if (t.getValue() == value) {
                    return t;
                }
            }

            return Unknown;
        }
    }

    /**
     * Each constant holds two numbers. value is the distinct code that valueOf matches.
     * mappedStatus is a second number that related statuses share, such as 4 for both DEVICE_WON
     * and DEVICE_LOST, 6 for both resign cases, and -1 for EMPTY.
     */
    public enum DeviceGameStatus {
        EMPTY(0, -1),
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

        private DeviceGameStatus(int value, int mappedStatus) {
            this.value = value;
            this.mappedStatus = mappedStatus;
        }

        public int getValue() {
            return value;
        }

        /**
         * The lookup matches only value, never mappedStatus. An unmatched code such as 10 gives
         * EMPTY.
         */
        public static DeviceGameStatus valueOf(int value) {
            for (final DeviceGameStatus s : DeviceGameStatus.values()) {
                if (s.getValue() == value) {
                    return s;
                }
            }
            return EMPTY;
        }
    }

    public enum CommodityItemType implements Parcelable {
        INVENTORY(0),
        SUBSCRIPTION(1),
        GIFT(2);

        private int id;

        private CommodityItemType(int id) {
            this.id = id;
        }

        /**
         * The lookup matches the id field. An unmatched id such as 3 gives INVENTORY, the same as
         * id 0.
         */
        public static CommodityItemType valueOf(int id) {
            for (final CommodityItemType type : CommodityItemType.values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return INVENTORY;
        }

        public int getId() {
            return id;
        }

        /**
         * Returns the id as text, so GIFT gives "2".
         */
        @Override
        public String toString() {
            return "" + this.getId();
        }

        @Override
        public int describeContents() {
            // Returns 0 because the parcelled form is a single int and holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // This writes ordinal(), not id, and createFromParcel indexes values() with it.
            // Reordering or inserting constants therefore changes what a parcelled value reads
            // back as, even when the ids stay the same. For now the ordinals 0–2 happen to equal
            // the ids.
            parcel.writeInt(this.ordinal());
        }

        public static Creator<CommodityItemType> CREATOR = new Creator<CommodityItemType>() {
            @Override
            public CommodityItemType createFromParcel(Parcel parcel) {
                // An int outside 0–2 makes the array index throw ArrayIndexOutOfBoundsException.
                return CommodityItemType.values()[parcel.readInt()];
            }

            @Override
            public CommodityItemType[] newArray(int i) {
                // Returns an array of the requested length whose slots are all null.
                return new CommodityItemType[i];
            }
        };
    }

    public enum Platform
    {
        Unknown(0),
        iOS(1),
        Android(2);

        private int value;

        private Platform(int value)
        {
            this.value = value;
        }

        /**
         * The only public view of the code: Android gives "2". name() is needed for "Android".
         */
        @Override
        public String toString()
        {
            return "" + value;
        }
    }

    /**
     * The codes are not in declaration order: DiceUltimate is 33 and Yahtzee is 51. Dice is the
     * only constant whose isFree is false.
     */
    public enum Bundle
    {
        Unknown(0, true),
        DiceFree(1, true),
        Dice(2, false),
        Yahtzee(51, true),
        DiceUltimate(33, true);

        private int value;
        private boolean isFree;
        private Bundle(int value, boolean free)
        {
            this.value = value;
            this.isFree = free;
        }

        /**
         * This scans by code, so declaration order does not matter. 33 gives DiceUltimate, and an
         * unmatched code such as 3 gives Unknown.
         */
        public static Bundle valueOf(int value)
        {
            for (final Bundle t : Bundle.values())
            {
                if (t.value == value)
                {
                    return t;
                }
            }

            return Unknown;
        }

        /**
         * The whole constant name is compared case-insensitively. "diceultimate" gives
         * DiceUltimate, and "dice" gives Dice, never DiceFree, because this is equality and not a
         * prefix match. Anything else gives Unknown.
         */
        public static Bundle fromString(String text)
        {
            for (final Bundle b: Bundle.values())
            {
                String bundleName = b.name();
                if (bundleName.toUpperCase().equals(text.toUpperCase()))
                {
                    return b;
                }
            }
            return Unknown;
        }

        public int getId()
        {
            return value;
        }

        /**
         * Returns the code, not the name. So "" + Yahtzee yields "51", which fromString would not
         * accept back, while valueOf(51) would.
         */
        @Override
        public String toString()
        {
            return "" + value;
        }

        public boolean isFree() {
            return isFree;
        }
    }

    public enum Store
    {
        Unknown(0),
        AppleAppStore(1),
        GoogleCheckout(2),
        AmazonMarketplace(3),
        Facebook(4);

        private int value;

        private Store(int value)
        {
            this.value = value;
        }

        /**
         * This uses the built-in valueOf(String), which matches the exact, case-sensitive constant
         * name. "GoogleCheckout" gives GoogleCheckout, but "googlecheckout" or the toString output
         * "2" give Unknown.
         */
        public static Store getEnum(String store)
        {
            try
            {
                return Store.valueOf(store);
            }
            catch(IllegalArgumentException iae)
            {
                return Unknown;
            }
        }

        /**
         * Returns the code, so Facebook gives "4". This output cannot be passed back into getEnum.
         */
        @Override
        public String toString()
        {
            return "" + value;
        }
    }
}

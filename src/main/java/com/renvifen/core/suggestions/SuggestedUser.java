/*
 * Models a suggested opponent as a game-list entry that is never over, never anyone's turn and has
 * no last move. It picks the largest available picture as its image and treats a login within 15
 * minutes as online. It orders behaviors by weighted random draws from a per-instance Random.
 * Static Gson adapters write the type enum as its integer code and read it back. Sorting is by
 * type declaration order then display name, and equality uses only id, display name and type.
 */
package com.renvifen.core.suggestions;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.home.gamelist.GameListEntry;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.invite.api.v2.IncentivizedGameStart;
import com.renvifen.core.newGameMenu.api.v3.UserBehavior;
import com.renvifen.core.newGameMenu.views.swipe.SwipeView;
import com.renvifen.core.stats.api.models.Stats;
import com.renvifen.core.util.Utils;
import com.renvifen.core.vanity.api.models.EquippedVanityItems;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class SuggestedUser implements GameListEntry, IncentivizedGameStart, SwipeView.Behaved, SwipeView.RemoteImage, Serializable, Comparable<SuggestedUser> {
    /**
     * 15 minutes, that is 900000 ms.
     */
    private static final long ONLINE_NOW_THRESHOLD = TimeUnit.MINUTES.toMillis(15);

    /**
     * Wire codes are not contiguous: 6 has no constant and Tournament uses 10000.
     */
    public static enum SuggestedUserType {
        Unknown(0),
        Facebook(1),
        Buddy(2),
        Bot(3),
        FacebookFriendsWithThisGame(4),
        BuddiesWithThisGame(5),
        FacebookFriendsWithoutAccounts(7),
        BotBuddy(8),
        RandomBots(9),
        PromotedBuddy(10),
        MatchOfTheDay(11),
        Tournament(10000);

        private int value;

        private SuggestedUserType(int value){
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }

        /**
         * Overloads the built-in valueOf(String) and maps an unmatched code, such as 6, to Unknown
         * instead of throwing.
         */
        public static SuggestedUserType valueOf(int num){
            for(SuggestedUserType el: SuggestedUserType.values())
            {
                if(el.getValue() == num)
                    return el;
            }
            return SuggestedUserType.Unknown;
        }
    }

    /**
     * Emits the numeric code, e.g. Tournament becomes 10000, rather than the constant name.
     */
    public static JsonSerializer<SuggestedUserType> suggestedUserTypeSerializer = new JsonSerializer<SuggestedUserType>(){
        @Override
        public JsonElement serialize(SuggestedUserType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    public static JsonDeserializer<SuggestedUserType> suggestedUserTypeDeserializer = new JsonDeserializer<SuggestedUserType>(){
        @Override
        public SuggestedUserType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Unrecognised numbers become Unknown through valueOf(int).
            return SuggestedUserType.valueOf(json.getAsInt());
        }};

    private String displayName;
    private String inviteToken;
    private String pictureExtraLarge;
    private String pictureLarge;
    private String pictureMedium;
    private String pictureSmall;
    private Date lastLoginDate;
    /**
     * Defaults to the time the object is built when nothing overwrites it.
     */
    private Date createdDate = new Date();
    private boolean nearby;
    private User.Presence presence;
    private Stats stats;
    private long id;
    private String name;
    private SuggestedUserType type;
    private List<UserBehavior> behaviors;
    private List<Prize> incentives;
    EquippedVanityItems equippedVanityItems;
    private String tournamentId;
    private int starLevel;

    /**
     * Used only by getRandomBehavior, so draws vary per instance.
     */
    private final Random random = new Random();

    @Override
    public boolean isGameOver() {
        return false;
    }

    @Override
    public boolean isTheirTurn() {
        return false;
    }

    @Override
    public Date getLastMoveDate() {
        return null;
    }

    @Override
    public boolean isCompletedWithUnclaimedReward() {
        return false;
    }

    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    @Override
    public EntryType getEntryType() {
        // Only MatchOfTheDay maps to Motd; every other type, Tournament included, is a plain
        // Suggestion.
        return getType() == SuggestedUserType.MatchOfTheDay ? EntryType.Motd : EntryType.Suggestion;
    }

    public boolean isTournament() {
        return getType() == SuggestedUserType.Tournament;
    }

    public int getStarLevel() {
        return starLevel;
    }

    @Override
    public EquippedVanityItems getEquippedVanityItems() {
        return equippedVanityItems;
    }

    public String getTournamentId() {
        return tournamentId;
    }

    @Override
    public String getImageUrl() {
        // Checks sizes from largest to smallest and returns the first non-null URL.
        if (getPictureExtraLarge() != null) {
            return getPictureExtraLarge();
        } else if (getPictureLarge() != null) {
            return getPictureLarge();
        } else if (getPictureMedium() != null) {
            return getPictureMedium();
        } else if (getPictureSmall() != null) {
            return getPictureSmall();
        }
        return null;
    }

    @Override
    public boolean isOnlineNow() {
        if (lastLoginDate == null) {
            return false;
        }

        // A login 10 minutes ago gives 600000 < 900000, so online; exactly 15 minutes ago is not
        // online.
        long diff = System.currentTimeMillis() - lastLoginDate.getTime();
        return diff < ONLINE_NOW_THRESHOLD;
    }

    @Override
    public boolean isNearby() {
        return nearby;
    }

    @Override
    public User.Presence getPresence() {
        return presence;
    }

    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getAvgScore() {
        // Reports 0 when no stats are present.
        return stats != null ? stats.getAverageScore() : 0;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPictureSmall() {
        return pictureSmall;
    }

    public String getPictureMedium() {
        return pictureMedium;
    }

    public String getPictureLarge() {
        return pictureLarge;
    }

    public String getPictureExtraLarge() {
        return pictureExtraLarge;
    }

    public SuggestedUserType getType() {
        return type;
    }

    public String getInviteToken() {
        return inviteToken;
    }

    @Override
    public int getLevel() {
        return getStarLevel();
    }

    public int compareTo(SuggestedUser other) {
        // Precondition: both types are non-null, and display names are non-null when the types
        // match. Different types sort by declaration order, not wire code, so Facebook (ordinal 1)
        // comes before Bot (ordinal 3).
        if (other.type == this.type) {
            return this.displayName.compareTo(other.displayName);
        } else {
            return this.type.ordinal() - other.type.ordinal();
        }
    }

    public boolean isPhantom() {
        // Phantom means type FacebookFriendsWithoutAccounts, wire code 7.
        return type == SuggestedUserType.FacebookFriendsWithoutAccounts;
    }

    /**
     * Returns all behaviors that are associated with this user.
     */
    @Override
    public List<UserBehavior> getBehaviors() {
        // Writes the result back to the field, so later calls return that same list.
        behaviors = Utils.emptyIfNull(behaviors);
        return behaviors;
    }

    @Override
    public List<Prize> getIncentives() {
        incentives = Utils.emptyIfNull(incentives);
        return incentives;
    }

    /**
     * Returns a subset of behaviors associated with this users (at most `limit` results).  The behavior list will be ordered such that
     * behaviors with the highest weight are most likely to be first.
     */
    public List<UserBehavior> getWeightedBehaviors(int limit) {
        List<UserBehavior> bb = getBehaviors();
        int size = bb.size();
        // For zero or one behavior this returns a subList view of the stored list, not a new list;
        // a limit of 0 yields an empty view.
        if (size <= 1) {
            return bb.subList(0, Math.min(size, limit));
        }
        List<UserBehavior> retList = new ArrayList<>(limit);
        // Copied so picked behaviors can be removed without changing the stored list.
        List<UserBehavior> copyList = new ArrayList(bb);
        // Stops at limit or when every behavior has been picked, so the result holds min(limit,
        // size) items.
        for (int i = 0; i < limit && !copyList.isEmpty(); i++) {
            // Recomputed each round because picked behaviors leave the pool: weights 5, 3, 2 sum
            // to 10, and after the 5 is taken only 5 remain.
            int weightListSum = 0;
            for (UserBehavior elem : copyList) {
                weightListSum += elem.getWeight();
            }
            UserBehavior randomBehavior = getRandomBehavior(copyList, weightListSum);
            retList.add(i, randomBehavior);
            copyList.remove(randomBehavior);
        }
        return retList;
    }

    private UserBehavior getRandomBehavior(List<UserBehavior> listBehaviors, int weightListSum) {
        // nextInt needs a positive bound, so a pool whose weights sum to zero or less throws
        // IllegalArgumentException.
        int randomValue = random.nextInt(weightListSum);
        int currentSum = 0;
        for (UserBehavior elem : listBehaviors) {
            // Each behavior owns a cumulative range: with weights 5, 3, 2, draws 0 to 4 pick the
            // first, 5 to 7 the second and 8 to 9 the third; a draw of 6 fails 6<5, then passes
            // 6<8.
            if (randomValue < (elem.getWeight() + currentSum)) {
                return elem;
            }
            currentSum += elem.getWeight();
        }

        // Returned only when no cumulative range covers the drawn value.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SuggestedUser that = (SuggestedUser) o;

        // Other fields are ignored, matching the three fields hashed in hashCode.
        if (id != that.id) return false;
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null)
            return false;
        if (type != that.type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}

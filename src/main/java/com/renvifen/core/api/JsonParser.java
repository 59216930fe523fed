/*
 * Builds the Gson instances used to read and write the app's API JSON, and holds the custom
 * converters they apply. newDefaultBuilder sets the shared options and registers the converters
 * declared below, apart from the two tower skin adapter classes. The writing Gson adds a rule that
 * outputs only @Expose-annotated fields, while the reading Gson fills every field the modifier
 * rule allows. getSerializingInstance and getDeserializingInstance each build their Gson on first
 * call and return that same object afterwards. Most converters map enum-like types to an integer
 * or string key and back, and dates travel in the "\/Date(millis)\/" text form.
 */
package com.renvifen.core.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.renvifen.core.achievements.AchievementGroupMetadata;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.achievements.datasource.GoogleAchievementMetadataDto;
import com.renvifen.core.achievements.datasource.LevelAchievementMetadataDto;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.enums.Enums.AchievementIncrementMode;
import com.renvifen.core.api.enums.Enums.AchievementScope;
import com.renvifen.core.api.enums.Enums.AchievementStatus;
import com.renvifen.core.api.enums.Enums.AchievementTrackingMethod;
import com.renvifen.core.api.enums.Enums.AchievementType;
import com.renvifen.core.api.enums.Enums.Bundle;
import com.renvifen.core.api.enums.Enums.CommodityItemType;
import com.renvifen.core.api.enums.Enums.DeviceGameStatus;
import com.renvifen.core.api.enums.Enums.Games;
import com.renvifen.core.api.enums.Enums.LeaderboardRankMethod;
import com.renvifen.core.api.enums.Enums.LedgerEntryType;
import com.renvifen.core.api.enums.Enums.SitAndGoStatus;
import com.renvifen.core.api.enums.Enums.StartContext;
import com.renvifen.core.api.enums.Enums.StreakChestTier;
import com.renvifen.core.api.enums.Enums.SubscriptionType;
import com.renvifen.core.api.enums.Enums.TournamentStatus;
import com.renvifen.core.api.enums.Enums.TournamentSubType;
import com.renvifen.core.api.enums.Enums.TournamentType;
import com.renvifen.core.dicemaster.api.models.TowerSkinImagePaths;
import com.renvifen.core.dicemaster.api.models.TowerSkinTextSettings;
import com.renvifen.core.ftue.api.models.ScreenTrigger;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.push.PushType;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.suggestions.UserSuggestionType;
import com.renvifen.core.tournaments.datasource.TournamentPrizeCategory;
import com.renvifen.core.util.Duration;
import com.renvifen.core.util.analytics.datasource.ClientEvent;
import com.renvifen.core.vanity.api.models.VanityDomain;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Every member is static and the constructor is private, so the class is used only through its
 * static getters, builder methods and public converter fields.
 */
public final class JsonParser {

    private static final String TAG = JsonParser.class.getCanonicalName();

    /**
     * Holds the reading Gson once getDeserializingInstance has built it; null until that first
     * call.
     */
    private static Gson mDeserializingInstance;
    /**
     * Holds the writing Gson once getSerializingInstance has built it; null until that first call.
     */
    private static Gson mSerializingInstance;

    /**
     * Private so no instance of this static-only class is ever created.
     */
    private JsonParser() {
    }

    /**
     * Returns the cached reading Gson, building it through newDeserializingInstance only while the
     * field is still null, so later callers share one configured instance.
     */
    public static Gson getDeserializingInstance() {
        if (null == mDeserializingInstance) {
            mDeserializingInstance = newDeserializingInstance();
        }
        return mDeserializingInstance;
    }

    public static Gson getSerializingInstance() {
        if (null == mSerializingInstance) {
            mSerializingInstance = newSerializingInstance();
        }
        return mSerializingInstance;
    }

    public static Gson newSerializingInstance() {
        return newDefaultBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
    }

    private static  Gson newDeserializingInstance() {
        return newDefaultBuilder()
                .create();
    }

    /**
     * Returns a fresh builder on each call, so callers can add options before create().
     * UPPER_CAMEL_CASE maps a field named userName to the key UserName in both directions.
     * excludeFieldsWithModifiers replaces Gson's default exclusion set, so volatile fields are
     * skipped as well as static and transient ones. disableHtmlEscaping writes characters such as
     * < and & literally instead of as unicode escapes, and enableComplexMapKeySerialization writes
     * maps with object keys as arrays of [key, value] pairs.
     */
    public static GsonBuilder newDefaultBuilder() {
        // Where a type gets its serializer and deserializer in separate calls, Gson combines them,
        // each registration handing the direction it lacks to the other. Types given only one side
        // here (TimeZone, ScreenTrigger, ClientEvent, UUID) use Gson's default handling in the
        // other direction. The factory and the two TypeAdapter instances cover both directions
        // themselves.
        return new GsonBuilder()
                .disableHtmlEscaping()
                .enableComplexMapKeySerialization()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.VOLATILE, Modifier.TRANSIENT)
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .registerTypeAdapter(Date.class, dateSerializer)
                .registerTypeAdapter(Date.class, dateDeserializer)
                .registerTypeAdapter(TimeZone.class, timeZoneDeserializer)
                .registerTypeAdapter(Games.class, gamesSerializer)
                .registerTypeAdapter(Games.class, gamesDeserializer)
                .registerTypeAdapter(Bundle.class, bundleSerializer)
                .registerTypeAdapter(Bundle.class, bundleDeserializer)
                .registerTypeAdapter(StartContext.class, startContextTypeAdapter)
                .registerTypeAdapter(SuggestedUser.SuggestedUserType.class, SuggestedUser.suggestedUserTypeSerializer)
                .registerTypeAdapter(SuggestedUser.SuggestedUserType.class, SuggestedUser.suggestedUserTypeDeserializer)
                .registerTypeAdapter(LedgerEntryType.class, ledgerEntryTypeSerializer)
                .registerTypeAdapter(LedgerEntryType.class, ledgerEntryTypeDeserializer)
                .registerTypeAdapter(ClientEvent.class, clientEventSerializer)
                .registerTypeAdapter(TournamentType.class, tournamentTypeSerializer)
                .registerTypeAdapter(TournamentType.class, tournamentTypeDeserializer)
                .registerTypeAdapter(TournamentSubType.class, tournamentSubTypeSerializer)
                .registerTypeAdapter(TournamentSubType.class, tournamentSubTypeDeserializer)
                .registerTypeAdapter(TournamentStatus.class, tournamentStatusSerializer)
                .registerTypeAdapter(TournamentStatus.class, tournamentStatusDeserializer)
                .registerTypeAdapter(LeaderboardRankMethod.class, leaderboardRankMethodSerializer)
                .registerTypeAdapter(LeaderboardRankMethod.class, leaderboardRankMethodDeserializer)
                .registerTypeAdapter(AchievementScope.class,achievementScopeJsonDeserializer)
                .registerTypeAdapter(AchievementScope.class,achievementScopeJsonSerializer)
                .registerTypeAdapter(AchievementType.class,achievementTypeJsonDeserializer)
                .registerTypeAdapter(AchievementType.class,achievementTypeJsonSerializer)
                .registerTypeAdapter(AchievementTrackingMethod.class,achievementTrackingMethodJsonDeserializer)
                .registerTypeAdapter(AchievementTrackingMethod.class,achievementTrackingMethodJsonSerializer)
                .registerTypeAdapter(AchievementStatus.class,achievementStatusJsonSerializer)
                .registerTypeAdapter(AchievementStatus.class,achievementStatusJsonDeserializer)
                .registerTypeAdapter(AchievementIncrementMode.class, achievementIncrementModeJsonSerializer)
                .registerTypeAdapter(AchievementIncrementMode.class, achievementIncrementModeJsonDeserializer)
                .registerTypeAdapter(SubscriptionType.class, subscriptionTypeSerializer)
                .registerTypeAdapter(SubscriptionType.class, subscriptionTypeDeserializer)
                .registerTypeAdapter(CommodityItemType.class, commodityItemTypeJsonSerializer)
                .registerTypeAdapter(CommodityItemType.class, commodityItemTypeJsonDeserializer)
                .registerTypeAdapter(CommodityKey.class, commodityKeyJsonSerializer)
                .registerTypeAdapter(CommodityKey.class, commodityKeyJsonDeserializer)
                .registerTypeAdapter(CommodityCategoryKey.class, commodityCategoryKeyJsonSerializer)
                .registerTypeAdapter(CommodityCategoryKey.class, commodityCategoryKeyJsonDeserializer)
                .registerTypeAdapter(VanityDomain.class, vanityDomainJsonSerializer)
                .registerTypeAdapter(VanityDomain.class, vanityDomainJsonDeserializer)
                .registerTypeAdapter(PushType.class, pushTypeDeserializer)
                .registerTypeAdapter(PushType.class, pushTypeSerializer)
                .registerTypeAdapter(Duration.class, durationJsonDeserializer)
                .registerTypeAdapter(Duration.class, durationJsonSerializer)
                .registerTypeAdapter(UserSuggestionType.class, userSuggestionTypeJsonDeserializer)
                .registerTypeAdapter(UserSuggestionType.class, userSuggestionTypeJsonSerializer)
                .registerTypeAdapter(TournamentPrizeCategory.class, tournamentPrizeCategoryJsonDeserializer)
                .registerTypeAdapter(TournamentPrizeCategory.class, tournamentPrizeCategoryJsonSerializer)
                .registerTypeAdapterFactory(achievementWithProgressDtoTypeAdapterFactory)
                .registerTypeAdapter(DeviceGameStatus.class, deviceGameStatusTypeAdapter)
                .registerTypeAdapter(UUID.class, uuidJsonSerializer)
                .registerTypeAdapter(SitAndGoStatus.class, sitAndGoStatusSerializer)
                .registerTypeAdapter(SitAndGoStatus.class, sitAndGoStatusDeserializer)
                .registerTypeAdapter(ScreenTrigger.class, screenTriggerTypeDeserializer)
                .registerTypeAdapter(StreakChestTier.class, streakChestTierJsonSerializer)
                .registerTypeAdapter(StreakChestTier.class, streakChestTierJsonDeserializer);
    }

    /**
     * Emits a Date as a JSON string in the form built by dateToJSON rather than Gson's default
     * date text.
     */
    public static JsonSerializer<Date> dateSerializer = new JsonSerializer<Date>() {
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return src == null ? null : new JsonPrimitive(dateToJSON(src));
        }
    };

    /**
     * Reads a date through getAsString, so a string such as "\/Date(1500000000000)\/" and a bare
     * number 1500000000000 give the same Date. An object or array element makes getAsString throw
     * instead.
     */
    public static JsonDeserializer<Date> dateDeserializer = new JsonDeserializer<Date>() {
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return json == null? null : dateFromJSON(json.getAsString());
        }
    };

    /**
     * Turns an offset string into a fixed-offset TimeZone through TimeZoneParser; text the parser
     * does not accept yields a null field rather than an error.
     */
    public static JsonDeserializer<TimeZone> timeZoneDeserializer = new JsonDeserializer<TimeZone>() {
        @Override
        public TimeZone deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return json == null? null : TimeZoneParser.getTimeZone(json.getAsString());
        }
    };

    /**
     * Writes a Duration as its toString text; reading it back depends on the Duration(String)
     * constructor used below accepting that same text.
     */
    public static JsonSerializer<Duration> durationJsonSerializer = new JsonSerializer<Duration>() {
        @Override
        public JsonElement serialize(Duration src, Type typeOfSrc, JsonSerializationContext context) {
            return src == null ? null : new JsonPrimitive(src.toString());
        }
    };

    /**
     * Passes the element's string form to the Duration(String) constructor; a numeric element
     * arrives as its digits.
     */
    public static JsonDeserializer<Duration> durationJsonDeserializer = new JsonDeserializer<Duration>() {
        @Override
        public Duration deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return json == null ? null : new Duration(json.getAsString());
        }
    };

    /**
     * Converts offsets written as [sign]H:MM:SS or [sign]HH:MM:SS into a SimpleTimeZone with a
     * fixed offset and a normalised id such as UTC+05:30.
     */
    private static final class TimeZoneParser {
        /**
         * A sign, one or two hour digits, then mandatory :MM and :SS parts. Group 1 is the hour
         * and group 3 the minutes; the seconds in group 5 are matched but never used.
         */
        private static final Pattern CUSTOM_ZONE_ID_PATTERN = Pattern.compile("^UTC[-+](\\d{1,2})(:(\\d\\d))(:(\\d\\d))$");
        /**
         * tzid must not be null, since startsWith is called on it straight away.
         */
        private static TimeZone getTimeZone(String tzid) {
            // A missing sign counts as positive: 05:30:00 becomes +05:30:00 and then UTC+05:30:00.
            // This must come before the UTC prefix, or the sign test would see the letter U.
            if (!tzid.startsWith("-") && !tzid.startsWith("+")) {
                tzid = '+' + tzid;
            }
            tzid = "UTC" + tzid;

            // Matching runs on the prefixed text, which is why the pattern begins with UTC.
            Matcher m = CUSTOM_ZONE_ID_PATTERN.matcher(tzid);
            TimeZone timeZone = null;
            // Text that does not match, such as 5:30 without seconds or a named zone, skips the
            // block, and the method returns null.
            boolean isCustomZoneId = m.matches();
            if (isCustomZoneId) {
                try {
                    int hour = Integer.parseInt(m.group(1));
                    // The group is mandatory in the pattern, so a matched input always reaches
                    // parseInt here.
                    int minute = m.group(3) != null ? Integer.parseInt(m.group(3)) : 0;

                    // Two hour digits allow values up to 99; anything above 23, or minutes above
                    // 59, leaves timeZone null.
                    if (hour >= 0 && hour <= 23 && minute >= 0 && minute <= 59) {
                        // charAt(3) is the sign just after the UTC prefix, which the earlier step
                        // guarantees is present.
                        int neg = (tzid.charAt(3) == '-') ? -1 : 1;
                        // Example: UTC-05:30:00 gives neg -1, hour 5 and minute 30, so offset =
                        // -(18000000 + 1800000) = -19800000 ms. The largest value, 23:59, is
                        // 86340000 ms, which fits an int.
                        int offset = neg * (3600000 * hour + 60000 * minute);  // NOTE: offset in Millis

                        // Rebuilds the id with two-digit fields, so UTC-5:30:00 becomes UTC-05:30.
                        // The null Locale means the format applies no localisation to the digits.
                        String id = String.format((Locale) null, "UTC%c%02d:%02d", tzid.charAt(3), hour, minute);
                        timeZone = new SimpleTimeZone(offset, id);
                    }
                } catch (NumberFormatException impossible) {
                    // Impossible
                    throw new java.lang.AssertionError(impossible);
                }
            }

            return timeZone;
        }
    }

    /**
     * Writes the type as the integer from getValue, the form tournamentTypeDeserializer reads
     * back.
     */
    public static JsonSerializer<TournamentType> tournamentTypeSerializer = new JsonSerializer<TournamentType>() {
        @Override
        public JsonElement serialize(TournamentType medium, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(medium.getValue());
        }
    };

    /**
     * Status goes out as the integer from getValue, which tournamentStatusDeserializer maps back.
     */
    public static JsonSerializer<TournamentStatus> tournamentStatusSerializer = new JsonSerializer<TournamentStatus>() {
        @Override
        public JsonElement serialize(TournamentStatus medium, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(medium.getValue());
        }
    };

    /**
     * getAsInt on a string primitive parses it, so both 2 and "2" are accepted; non-numeric text
     * or an object or array element throws. What an integer with no matching constant gives is
     * decided by TournamentType.valueOf(int), not here.
     */
    public static JsonDeserializer<TournamentType> tournamentTypeDeserializer = new JsonDeserializer<TournamentType>() {
        @Override
        public TournamentType deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return TournamentType.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * Same integer scheme as TournamentType, resolved through TournamentStatus.valueOf(int).
     */
    public static JsonDeserializer<TournamentStatus> tournamentStatusDeserializer = new JsonDeserializer<TournamentStatus>() {
        @Override
        public TournamentStatus deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return TournamentStatus.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * Sub type travels as the integer from getValue, matching the reader below.
     */
    public static JsonSerializer<TournamentSubType> tournamentSubTypeSerializer = new JsonSerializer<TournamentSubType>() {
        @Override
        public JsonElement serialize(TournamentSubType medium, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(medium.getValue());
        }
    };

    /**
     * Reads the integer form written above through TournamentSubType.valueOf(int).
     */
    public static JsonDeserializer<TournamentSubType> tournamentSubTypeDeserializer = new JsonDeserializer<TournamentSubType>() {
        @Override
        public TournamentSubType deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return TournamentSubType.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * Rank method is written as its getValue integer.
     */
    public static JsonSerializer<LeaderboardRankMethod> leaderboardRankMethodSerializer = new JsonSerializer<LeaderboardRankMethod>() {
        @Override
        public JsonElement serialize(LeaderboardRankMethod medium, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(medium.getValue());
        }
    };

    /**
     * Maps the integer back through LeaderboardRankMethod.valueOf(int); a numeric string is
     * accepted too, since getAsInt parses it.
     */
    public static JsonDeserializer<LeaderboardRankMethod> leaderboardRankMethodDeserializer = new JsonDeserializer<LeaderboardRankMethod>() {
        @Override
        public LeaderboardRankMethod deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return LeaderboardRankMethod.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * Sit and go status is written as its getValue integer.
     */
    public static JsonSerializer<SitAndGoStatus> sitAndGoStatusSerializer = new JsonSerializer<SitAndGoStatus>() {
        @Override
        public JsonElement serialize(SitAndGoStatus medium, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(medium.getValue());
        }
    };

    /**
     * Reads that integer back through SitAndGoStatus.valueOf(int).
     */
    public static JsonDeserializer<SitAndGoStatus> sitAndGoStatusDeserializer = new JsonDeserializer<SitAndGoStatus>() {
        @Override
        public SitAndGoStatus deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return SitAndGoStatus.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * Bundle is written with getId rather than getValue; bundleDeserializer reads the same integer
     * back through Bundle.valueOf(int).
     */
    public static JsonSerializer<Bundle> bundleSerializer = new JsonSerializer<Bundle>() {
        @Override
        public JsonElement serialize(Bundle bundle, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(bundle.getId());
        }
    };

    public static JsonDeserializer<Bundle> bundleDeserializer = new JsonDeserializer<Bundle>() {
        @Override
        public Bundle deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Bundle.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * Games round-trips as the integer from getValue, read back through Games.valueOf(int).
     */
    public static JsonSerializer<Enums.Games> gamesSerializer = new JsonSerializer<Games>() {
        @Override
        public JsonElement serialize(Games games, java.lang.reflect.Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(games.getValue());
        }
    };

    public static JsonDeserializer<Enums.Games> gamesDeserializer = new JsonDeserializer<Games>() {
        @Override
        public Games deserialize(JsonElement jsonElement, java.lang.reflect.Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Games.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * The five achievement enums below share one scheme: getValue on write and valueOf(int) on
     * read, each pair registered for both directions in newDefaultBuilder.
     */
    public static JsonSerializer<Enums.AchievementScope> achievementScopeJsonSerializer = new JsonSerializer<AchievementScope>() {
        @Override
        public JsonElement serialize(AchievementScope value, java.lang.reflect.Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(value.getValue());
        }
    };

    /**
     * A numeric string such as "1" is accepted here as well, since getAsInt parses it.
     */
    public static JsonDeserializer<Enums.AchievementScope> achievementScopeJsonDeserializer = new JsonDeserializer<AchievementScope>() {
        @Override
        public AchievementScope deserialize(JsonElement jsonElement, java.lang.reflect.Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return AchievementScope.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<Enums.AchievementType> achievementTypeJsonSerializer = new JsonSerializer<AchievementType>() {
        @Override
        public JsonElement serialize(AchievementType value, java.lang.reflect.Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(value.getValue());
        }
    };

    public static JsonDeserializer<Enums.AchievementType> achievementTypeJsonDeserializer = new JsonDeserializer<AchievementType>() {
        @Override
        public AchievementType deserialize(JsonElement jsonElement, java.lang.reflect.Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return AchievementType.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<Enums.AchievementTrackingMethod> achievementTrackingMethodJsonSerializer = new JsonSerializer<AchievementTrackingMethod>() {
        @Override
        public JsonElement serialize(AchievementTrackingMethod value, java.lang.reflect.Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(value.getValue());
        }
    };

    public static JsonDeserializer<Enums.AchievementTrackingMethod> achievementTrackingMethodJsonDeserializer = new JsonDeserializer<AchievementTrackingMethod>() {
        @Override
        public AchievementTrackingMethod deserialize(JsonElement jsonElement, java.lang.reflect.Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return AchievementTrackingMethod.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<Enums.AchievementIncrementMode> achievementIncrementModeJsonSerializer = new JsonSerializer<Enums.AchievementIncrementMode>() {
        @Override
        public JsonElement serialize(Enums.AchievementIncrementMode value, java.lang.reflect.Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(value.getValue());
        }
    };

    public static JsonDeserializer<Enums.AchievementIncrementMode> achievementIncrementModeJsonDeserializer = new JsonDeserializer<Enums.AchievementIncrementMode>() {
        @Override
        public Enums.AchievementIncrementMode deserialize(JsonElement jsonElement, java.lang.reflect.Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.AchievementIncrementMode.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<AchievementStatus> achievementStatusJsonSerializer = new JsonSerializer<AchievementStatus>() {
        @Override
        public JsonElement serialize(AchievementStatus value, java.lang.reflect.Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(value.getValue());
        }
    };

    public static JsonDeserializer<AchievementStatus> achievementStatusJsonDeserializer = new JsonDeserializer<AchievementStatus>() {
        @Override
        public AchievementStatus deserialize(JsonElement jsonElement, java.lang.reflect.Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return AchievementStatus.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * Reads the category as an integer, while the serializer below writes getKey, so a round trip
     * holds only when getKey yields that same integer.
     */
    public static JsonDeserializer<TournamentPrizeCategory> tournamentPrizeCategoryJsonDeserializer = new JsonDeserializer<TournamentPrizeCategory>() {
        @Override
        public TournamentPrizeCategory deserialize(JsonElement jsonElement, java.lang.reflect.Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return TournamentPrizeCategory.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * The JsonPrimitive built here takes whatever getKey returns as the written value.
     */
    public static JsonSerializer<TournamentPrizeCategory> tournamentPrizeCategoryJsonSerializer = new JsonSerializer<TournamentPrizeCategory>() {
        @Override
        public JsonElement serialize(TournamentPrizeCategory tournamentPrizeCategory, java.lang.reflect.Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(tournamentPrizeCategory.getKey());
        }
    };

    /**
     * StreakChestTier is looked up with fromInt rather than valueOf; the serializer below writes
     * the matching getValue integer.
     */
    public static JsonDeserializer<StreakChestTier> streakChestTierJsonDeserializer = new JsonDeserializer<StreakChestTier>() {
        @Override
        public StreakChestTier deserialize(JsonElement jsonElement, java.lang.reflect.Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return StreakChestTier.fromInt(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<StreakChestTier> streakChestTierJsonSerializer = new JsonSerializer<StreakChestTier>() {
        @Override
        public JsonElement serialize(StreakChestTier medium, java.lang.reflect.Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(medium.getValue());
        }
    };

    /**
     * Post-processes AchievementWithProgressDto after normal reading. Returning null for any other
     * raw type tells Gson to try the next factory, and the test compares the exact class, so
     * subclasses are not wrapped.
     */
    static public TypeAdapterFactory achievementWithProgressDtoTypeAdapterFactory = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            if (typeToken.getRawType() != AchievementWithProgressDto.class) {
                return null;
            }
            // getDelegateAdapter returns the adapter Gson would use if this factory did not exist,
            // so calling it from read and write does not recurse back into this wrapper.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, typeToken);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    // Writing is passed through unchanged; only reading adds the derived metadata.
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    T deserializedValue = delegate.read(in);
                    // A JSON null for the DTO stays null and skips the metadata step.
                    if (deserializedValue == null) {
                        return null;
                    }
                    AchievementWithProgressDto valueAsAchievementWithProgressDto = (AchievementWithProgressDto)deserializedValue;
                    // Runs after delegate.read has populated the object: getMetadataAs is called
                    // once for each of the three metadata classes and each result is stored
                    // through its setter, so the typed metadata views are set as soon as reading
                    // returns.
                    valueAsAchievementWithProgressDto.setGroupMetadata(valueAsAchievementWithProgressDto.getMetadataAs(AchievementGroupMetadata.class));
                    valueAsAchievementWithProgressDto.setGoogleMetadata(valueAsAchievementWithProgressDto.getMetadataAs(GoogleAchievementMetadataDto.class));
                    valueAsAchievementWithProgressDto.setLevelMetadata(valueAsAchievementWithProgressDto.getMetadataAs(LevelAchievementMetadataDto.class));
                    return deserializedValue;
                }
            };
        }
    };

    /**
     * Reads DeviceGameStatus from either its name or its integer value; writes the integer value.
     */
    static public TypeAdapter<DeviceGameStatus> deviceGameStatusTypeAdapter = new TypeAdapter<DeviceGameStatus>() {
        // Because this adapter is registered directly, Gson passes nulls to it; a null status is
        // written as EMPTY's integer, so a null field appears in the output as that number rather
        // than being dropped.
        @Override
        public void write(JsonWriter jsonWriter, DeviceGameStatus state) throws IOException {
            if (null == state) {
                state = DeviceGameStatus.EMPTY;
            }
            jsonWriter.value(state.getValue());
        }

        @Override
        public DeviceGameStatus read(JsonReader jsonReader) throws IOException {
            DeviceGameStatus status;
            // nextNull must consume the null token even though EMPTY is returned, or the reader
            // would stay on it and the enclosing read would fail.
            if (jsonReader.peek() == JsonToken.NULL) {
                status = DeviceGameStatus.EMPTY;
                jsonReader.nextNull();
            } else if (jsonReader.peek() == JsonToken.STRING) {
                // String input is resolved by constant name through valueOf(String), with no catch
                // around it, unlike the StartContext reader.
                String deviceGameStatusAsString = jsonReader.nextString();
                status = DeviceGameStatus.valueOf(deviceGameStatusAsString);
            } else if (jsonReader.peek() == JsonToken.NUMBER) {
                // Integer input goes through valueOf(int); nextInt throws NumberFormatException
                // for a number such as 1.5 that is not an int.
                int deviceGameStatusAsInt = jsonReader.nextInt();
                status = DeviceGameStatus.valueOf(deviceGameStatusAsInt);
            } else {
                // Any other token, such as a boolean or an object, is logged and mapped to EMPTY.
                Timber.e("Could not deserialize DeviceGameStatus.");
                status = DeviceGameStatus.EMPTY;
            }
            return status;
        }
    };

    /**
     * Writes StartContext as its integer, with null written as Unknown's integer; reads a null, a
     * constant name, a number, or a number held in a string.
     */
    static public TypeAdapter<StartContext> startContextTypeAdapter = new TypeAdapter<StartContext>() {
        @Override
        public void write(JsonWriter jsonWriter, StartContext startContext) throws IOException {
            if (null == startContext) {
                startContext = StartContext.Unknown;
            }

            jsonWriter.value(startContext.getValue());
        }

        @Override
        public StartContext read(JsonReader jsonReader) throws IOException {
            StartContext startContext;
            // As with DeviceGameStatus, the null token is consumed and mapped to Unknown rather
            // than to a null field.
            if (jsonReader.peek() == JsonToken.NULL) {
                startContext = StartContext.Unknown;
                jsonReader.nextNull();
            } else if (jsonReader.peek() == JsonToken.STRING) {
                String startContextRepresentation = jsonReader.nextString();

                // A string was received. May be a Java String representation, may be a String representation
                // of an Integer.
                try {
                    // Name lookup comes first. Text such as "3" is not a constant name, so valueOf
                    // throws IllegalArgumentException and the same text is parsed as the base-10
                    // integer 3 instead.
                    startContext = StartContext.valueOf(startContextRepresentation);
                } catch (IllegalArgumentException e) {
                    startContext = fromStringRepresentationOfInteger(startContextRepresentation);
                }

                // A result of Unknown, from either path, triggers one more integer parse. For the
                // literal text "Unknown" that parse fails, logs an error and still gives Unknown.
                if (startContext == StartContext.Unknown) {
                    startContext = fromStringRepresentationOfInteger(startContextRepresentation);
                }
            } else if (jsonReader.peek() == JsonToken.NUMBER) {
                // A plain number goes straight to valueOf(int); nextInt throws for a non-int such
                // as 2.5.
                int startContextAsInt = jsonReader.nextInt();
                startContext = StartContext.valueOf(startContextAsInt);
            } else {
                // Any other token, such as a boolean or an array, is logged and mapped to Unknown.
                Timber.e("Could not deserialize StartContext.");
                startContext = StartContext.Unknown;
            }
            return startContext;
        }

        // Parses base-10 text, including a leading + or -, and maps it through valueOf(int). Text
        // that is not an int, such as 3.0, or a value beyond int range, logs an error and returns
        // Unknown.
        private StartContext fromStringRepresentationOfInteger(String startContextRepresentation) {
            StartContext startContext;

            try {
                startContext = StartContext.valueOf(Integer.parseInt(startContextRepresentation, 10));
            }
            catch (NumberFormatException e) {
                Timber.e("Could not deserialize StartContext.");
                startContext = StartContext.Unknown;
            }

            return startContext;
        }
    };

    /**
     * Subscription type is written as its getValue integer.
     */
    public static JsonSerializer<Enums.SubscriptionType> subscriptionTypeSerializer = new JsonSerializer<SubscriptionType>() {
        @Override
        public JsonElement serialize(SubscriptionType enumValue, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(enumValue.getValue());
        }
    };

    /**
     * Reads the integer back through SubscriptionType.valueOf(int).
     */
    public static JsonDeserializer<Enums.SubscriptionType> subscriptionTypeDeserializer = new JsonDeserializer<SubscriptionType>() {
        @Override
        public SubscriptionType deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return SubscriptionType.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * VanityDomain is written as its getKey value and rebuilt from the element's string with the
     * one-argument constructor, so the key alone carries the domain.
     */
    public static JsonSerializer<VanityDomain> vanityDomainJsonSerializer = new JsonSerializer<VanityDomain>() {
        @Override
        public JsonElement serialize(VanityDomain vanityDomain, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(vanityDomain.getKey());
        }
    };

    public static JsonDeserializer<VanityDomain> vanityDomainJsonDeserializer = new JsonDeserializer<VanityDomain>() {
        @Override
        public VanityDomain deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return new VanityDomain(jsonElement.getAsString());
        }
    };

    /**
     * Category keys round-trip as plain JSON strings: getKey on write, the String constructor on
     * read.
     */
    public static JsonSerializer<CommodityCategoryKey> commodityCategoryKeyJsonSerializer = new JsonSerializer<CommodityCategoryKey>() {
        @Override
        public JsonElement serialize(CommodityCategoryKey commodityCategoryKey, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(commodityCategoryKey.getKey());
        }
    };

    public static JsonDeserializer<CommodityCategoryKey> commodityCategoryKeyJsonDeserializer = new JsonDeserializer<CommodityCategoryKey>() {
        @Override
        public CommodityCategoryKey deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return new CommodityCategoryKey(jsonElement.getAsString());
        }
    };

    /**
     * Written as getKey; read back below through CommodityKey.fromString, so fromString decides
     * which strings are accepted.
     */
    public static JsonSerializer<CommodityKey> commodityKeyJsonSerializer = new JsonSerializer<CommodityKey>() {
        @Override
        public JsonElement serialize(CommodityKey commodityKey, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(commodityKey.getKey());
        }
    };

    public static JsonDeserializer<CommodityKey> commodityKeyJsonDeserializer = new JsonDeserializer<CommodityKey>() {
        @Override
        public CommodityKey deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return CommodityKey.fromString(jsonElement.getAsString());
        }
    };

    /**
     * CommodityItemType is written with getId rather than getValue, and read with valueOf(int).
     */
    public static JsonSerializer<CommodityItemType> commodityItemTypeJsonSerializer = new JsonSerializer<CommodityItemType>() {
        @Override
        public JsonElement serialize(CommodityItemType enumValue, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(enumValue.getId());
        }
    };

    public static JsonDeserializer<CommodityItemType> commodityItemTypeJsonDeserializer = new JsonDeserializer<CommodityItemType>() {
        @Override
        public CommodityItemType deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return CommodityItemType.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * Ledger entry types arrive as integers; the matching ledgerEntryTypeSerializer below writes
     * getValue.
     */
    public static JsonDeserializer<LedgerEntryType> ledgerEntryTypeDeserializer = new JsonDeserializer<LedgerEntryType>() {
        @Override
        public LedgerEntryType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return LedgerEntryType.valueOf(json.getAsInt());
        }
    };

    /**
     * Screen triggers are read from their string form with ScreenTrigger.fromString; no serializer
     * is registered, so writing uses Gson's default for the type.
     */
    public static JsonDeserializer<ScreenTrigger> screenTriggerTypeDeserializer = new JsonDeserializer<ScreenTrigger>() {
        @Override
        public ScreenTrigger deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return ScreenTrigger.fromString(json.getAsString());
        }
    };

    /**
     * Writes the integer that ledgerEntryTypeDeserializer reads back.
     */
    public static JsonSerializer<LedgerEntryType> ledgerEntryTypeSerializer = new JsonSerializer<LedgerEntryType>() {
        @Override
        public JsonElement serialize(LedgerEntryType ledgerType, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(ledgerType.getValue());
        }
    };

    /**
     * Push types use the integer from getValue in both directions.
     */
    public static JsonSerializer<PushType> pushTypeSerializer = new JsonSerializer<PushType>() {
        @Override
        public JsonElement serialize(PushType enumValue, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(enumValue.getValue());
        }
    };

    /**
     * Resolves the integer through PushType.valueOf(int).
     */
    public static JsonDeserializer<PushType> pushTypeDeserializer = new JsonDeserializer<PushType>() {
        @Override
        public PushType deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return PushType.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * User suggestion types are written as their getValue integer.
     */
    public static JsonSerializer<UserSuggestionType> userSuggestionTypeJsonSerializer = new JsonSerializer<UserSuggestionType>() {
        @Override
        public JsonElement serialize(UserSuggestionType userSuggestionType, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(userSuggestionType.getValue());
        }
    };

    /**
     * Reads the integer back through UserSuggestionType.valueOf(int).
     */
    public static JsonDeserializer<UserSuggestionType> userSuggestionTypeJsonDeserializer = new JsonDeserializer<UserSuggestionType>() {
        @Override
        public UserSuggestionType deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return UserSuggestionType.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * UUIDs are written in upper case, so 0a1b2c3d-0000-0000-0000-00000000000f becomes
     * 0A1B2C3D-0000-0000-0000-00000000000F. Locale.US keeps the case mapping the same under any
     * device locale. Reading uses Gson's default UUID handling, which accepts upper-case hex.
     */
    public static JsonSerializer<UUID> uuidJsonSerializer = new JsonSerializer<UUID>() {
        @Override
        public JsonElement serialize(UUID uuid, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(uuid.toString().toUpperCase(Locale.US));
        }
    };

    /**
     * Reads the first run of digits as milliseconds, e.g. from "\/Date(1222572562170)\/".
     */
    public static Date dateFromJSON(String in) {
        Date date;
        // Null or empty input gives null without logging.
        if (null == in || in.length() == 0) {
            date = null;
        } else {
            // Keeps only the first run of digits: "\/Date(1500000000000+0200)\/" becomes
            // 1500000000000. Anything before it, including a minus sign, is dropped, so -5 reads
            // as 5, and anything after it, such as an offset suffix, is ignored. With no digit at
            // all the pattern does not match and the text is left unchanged.
            String mIn = in.replaceAll("[^\\d]*(\\d+).*", "$1");
            try {
                // This first conversion only checks the digits. A string with no digits, or a run
                // too long for a long, throws here, is logged with the original input, and yields
                // null.
                new Date(Long.valueOf(mIn, 10));
            } catch (NumberFormatException e) {
                Timber.e(e, "Error making long from: " + in);
                return null;
            }
            // Parsed again to build the Date that is returned; execution reaches this line only
            // after the check above has passed.
            date = new Date(Long.valueOf(mIn, 10));
        }
        return date;
    }

    /**
     * Writes a date as "\/Date(millis)\/".
     */
    public static String dateToJSON(Date in) {
        // The Java literal holds one backslash before each slash, so the string value is
        // \/Date(millis)\/. JsonWriter escapes that backslash again when it writes the JSON text.
        // The argument must not be null, since getTime is called on it.
        return "\\/Date(" + in.getTime() + ")\\/";
    }

    /**
     * Writes an event as a two-element array, name first and then its date string, for example
     * ["name", "\/Date(millis)\/"], not as an object with named fields. getDate must not return
     * null, because dateToJSON calls getTime on it.
     */
    public static JsonSerializer<ClientEvent> clientEventSerializer = new JsonSerializer<ClientEvent>() {
        @Override
        public JsonElement serialize(ClientEvent clientEvent, Type type, JsonSerializationContext jsonSerializationContext) {
            JsonArray jsonEventArray = new JsonArray();
            jsonEventArray.add(new JsonPrimitive(clientEvent.getName()));
            jsonEventArray.add(new JsonPrimitive(dateToJSON(clientEvent.getDate())));
            return jsonEventArray;
        }
    };

    /**
     * Reads a flat object of image path strings into TowerSkinImagePaths and writes the object's
     * toString text. newDefaultBuilder does not register this adapter, so it applies only where it
     * is attached to a Gson instance or field directly.
     */
    public static final class TowerSkinImagePathsTypeAdapter extends TypeAdapter<TowerSkinImagePaths> {

        @Override
        public void write(JsonWriter jsonWriter, TowerSkinImagePaths towerSkinImagePaths) throws IOException {
            // Emits the object's toString text as a single JSON string value.
            jsonWriter.value(towerSkinImagePaths.toString());
        }

        @Override
        public TowerSkinImagePaths read(JsonReader jsonReader) throws IOException {
            TowerSkinImagePaths toReturn;
            // JSON null is consumed and returns null, so no partly built object is handed back.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                toReturn = null;
            } else {
                toReturn = new TowerSkinImagePaths();
                // Collects FtueV2Page entries in a TreeMap, which keeps them sorted by key as
                // strings, so FtueV2Page10 sorts before FtueV2Page2.
                TreeMap<String, String> ftueBodyTextMaps = new TreeMap<>();
                if(jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                    jsonReader.beginObject();
                    while(jsonReader.peek() != JsonToken.END_OBJECT) {
                        String fieldName = jsonReader.nextName();
                        // Every value is read with nextString, which also accepts a number and
                        // returns its text, but throws for a null, boolean, nested object or array
                        // value. The value is consumed before the name is tested, so names that
                        // match nothing are skipped without leaving the reader out of step.
                        String theImagePath = jsonReader.nextString();
                        // Exact names are tested before the FtueV2Page substring check, so a
                        // listed name never lands in the map.
                        if (fieldName.equals("HeaderBackgroundImagePath")) {
                            toReturn.setHeaderBackgroundImagePath(theImagePath);
                        } else if (fieldName.equals("HeaderTitleImagePath")) {
                            toReturn.setHeaderTitleImagePath(theImagePath);
                        } else if (fieldName.equals("HeaderTitleLargeImagePath")) {
                            toReturn.setHeaderTitleLargeImagePath(theImagePath);
                        } else if (fieldName.equals("HeaderBackButtonImagePath")) {
                            toReturn.setHeaderBackButtonImagePath(theImagePath);
                        } else if (fieldName.equals("HeaderBackButtonHighlightImagePath")) {
                            toReturn.setHeaderBackButtonHighlightImagePath(theImagePath);
                        } else if (fieldName.equals("HeaderHelpButtonImagePath")) {
                            toReturn.setHeaderHelpButtonImagePath(theImagePath);
                        } else if (fieldName.equals("HeaderHelpButtonHighlightImagePath")) {
                            toReturn.setHeaderHelpButtonHighlightImagePath(theImagePath);
                        } else if (fieldName.equals("SectionHeaderChevronImagePath")) {
                            toReturn.setSectionHeaderChevronImagePath(theImagePath);
                        } else if (fieldName.equals("AvatarSlotImagePath")) {
                            toReturn.setAvatarSlotImagePath(theImagePath);
                        } else if (fieldName.equals("AvatarSlotCompletedImagePath")) {
                            toReturn.setAvatarSlotCompletedImagePath(theImagePath);
                        } else if (fieldName.equals("ChallengeButtonImagePath")) {
                            toReturn.setChallengeButtonImagePath(theImagePath);
                        } else if (fieldName.equals("ChallengeButtonHighlightImagePath")) {
                            toReturn.setChallengeButtonHighlightImagePath(theImagePath);
                        } else if (fieldName.equals("HighestReachedBannerImagePath")) {
                            toReturn.setHighestReachedBannerImagePath(theImagePath);
                        } else if (fieldName.equals("WinStreakBannerImagePath")) {
                            toReturn.setWinStreakBannerImagePath(theImagePath);
                        } else if (fieldName.equals("MainMenuButtonImagePath")) {
                            toReturn.setMainMenuButtonImagePath(theImagePath);
                        } else if (fieldName.equals("MainMenuButtonHighlightImagePath")) {
                            toReturn.setMainMenuButtonHighlightImagePath(theImagePath);
                        } else if (fieldName.equals("MainMenuBackgroundImagePath")) {
                            toReturn.setMainMenuBackgroundImagePath(theImagePath);
                        } else if (fieldName.equals("MainMenuBackgroundImageHighlightPath")) {
                            toReturn.setMainMenuBackgroundImageHighlightPath(theImagePath);
                        } else if (fieldName.equals("MasterTowerBackgroundImagePath")) {
                            toReturn.setMasterTowerBackgroundImagePath(theImagePath);
                        } else if (fieldName.equals("FtueAdvertisementImagePath")) {
                            toReturn.setFtueAdvertisementImagePath(theImagePath);
                        } else if (fieldName.equals("TowerCellTitleHeaderImagePath")) {
                            toReturn.setTowerCellTitleHeaderImagePath(theImagePath);
                        } else if (fieldName.equals("TowerCellParticleImagePath")) {
                            toReturn.setTowerCellParticleImagePath(theImagePath);
                        } else if (fieldName.equals("DmsLobbyBackgroundImagePath")) {
                            toReturn.setDmsLobbyBackgroundImagePath(theImagePath);
                        } else if (fieldName.equals("DmsLobbyBackgroundImageHighlightPath")) {
                            toReturn.setDmsLobbyBackgroundImageHighlightPath(theImagePath);
                        } else if (fieldName.equals("DmsLobbyTitleImagePath")) {
                            toReturn.setDmsLobbyTitleImagePath(theImagePath);
                        } else if (fieldName.contains("FtueV2Page")) {
                            ftueBodyTextMaps.put(fieldName, theImagePath);
                        }
                    }
                    // The map is set even when it is empty, but only on the object path.
                    toReturn.setFtueImages(ftueBodyTextMaps);
                }
                jsonReader.endObject();
            }
            return toReturn;
        }
    }

    /**
     * Reads a flat object of text settings into TowerSkinTextSettings and writes its toString
     * text; like the image adapter, it is not registered in newDefaultBuilder.
     */
    public static final class TowerSkinTextSettingsTypeAdapter extends TypeAdapter<TowerSkinTextSettings> {
        @Override
        public TowerSkinTextSettings read(JsonReader jsonReader) throws IOException {
            TowerSkinTextSettings toReturn;
            // JSON null is consumed and mapped to a null result.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                toReturn = null;
            } else {
                toReturn = new TowerSkinTextSettings();
                // Two sorted maps split the FtueV2Page entries by whether the name contains
                // TitleText or BodyText.
                TreeMap<String, String> ftueTitleTextMaps = new TreeMap<>();
                TreeMap<String, String> ftueBodyTextMaps = new TreeMap<>();
                if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                    jsonReader.beginObject();
                    while (jsonReader.peek() != JsonToken.END_OBJECT) {
                        String fieldName = jsonReader.nextName();
                        // Values are read as strings even for HeaderFontSize, so both 24 and "24"
                        // are accepted there; nextString throws for a null, boolean or nested
                        // value.
                        String theText = jsonReader.nextString();
                        if (fieldName.equals("LockedMasterName")) {
                            toReturn.setLockedMasterName(theText);
                        } else if (fieldName.equals("MainMenuTitleFontPath")) {
                            toReturn.setMainMenuTitleFontPath(theText);
                        } else if (fieldName.equals("MainMenuTitleFontName")) {
                            toReturn.setMainMenuTitleFontName(theText);
                        } else if (fieldName.equals("MainMenuSubtitleText")) {
                            toReturn.setMainMenuSubtitleText(theText);
                        } else if (fieldName.equals("FtueAdvertisementTitleText")) {
                            toReturn.setFtueAdvertisementTitleText(theText);
                        } else if (fieldName.equals("FtueAdvertisementTopText")) {
                            toReturn.setFtueAdvertisementTopText(theText);
                        } else if (fieldName.equals("DmsLobbySubtitleText")) {
                            toReturn.setDmsLobbySubtitleText(theText);
                        } else if (fieldName.equals("FtueAdvertisementBottomText")) {
                            toReturn.setFtueAdvertisementBottomText(theText);
                        } else if (fieldName.equals("HeaderFontSize")) {
                            // Integer.parseInt throws NumberFormatException for text such as 24.5
                            // or an empty string, and that exception propagates out of read.
                            toReturn.setHeaderFontSize(Integer.parseInt(theText));
                        } else if (fieldName.equals("TowerCellTitleFontUrl")) {
                            toReturn.setTowerCellTitleFontUrl(theText);
                        } else if (fieldName.equals("TowerCellTitleFontName")) {
                            toReturn.setTowerCellTitleFontName(theText);
                        } else if (fieldName.contains("FtueV2Page")) {
                            if (fieldName.contains("TitleText")) {
                                ftueTitleTextMaps.put(fieldName, theText);
                            } else if (fieldName.contains("BodyText")) {
                                ftueBodyTextMaps.put(fieldName, theText);
                            }
                        }
                    }
                    // Both maps are passed in even when empty, but only when the value was an
                    // object.
                    toReturn.setFtuePageTitles(ftueTitleTextMaps);
                    toReturn.setFtuePageBodies(ftueBodyTextMaps);
                }
                jsonReader.endObject();
            }
            return toReturn;
        }

        @Override
        public void write(JsonWriter jsonWriter, TowerSkinTextSettings towerSkinTextSettings) throws IOException {
            // Emits the object's toString text as a single JSON string value.
            jsonWriter.value(towerSkinTextSettings.toString());
        }
    }
}

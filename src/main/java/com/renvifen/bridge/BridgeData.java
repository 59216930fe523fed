/*
 * Models one JSON message crossing the Java–Unity bridge and owns the Gson that reads and writes
 * it. A message is an integer BridgeMessage code plus an optional payload: a raw state element, a
 * config of type U and results of type T. fromString parses twice: first with default generic
 * types to learn the code, then with that code's TypeToken when it has one, so config and results
 * get their real classes. toString writes with the same Gson, so both directions share key naming,
 * enum codes and date format.
 */
package com.renvifen.bridge;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.game.api.v3.GenericRoundConfig;
import com.renvifen.core.modules.game.api.v3.GenericRoundResults;
import com.renvifen.core.modules.game.api.v3.GenericRoundState;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class BridgeData<T, U> {
    /**
     * The UPPER_CAMEL_CASE policy turns this into the Message key, and the other exposed fields
     * into State, Config, Results and MessageName.
     */
    @Expose
    private BridgeMessage message;
    @Expose
    private JsonElement state;
    /**
     * Its class depends on the TypeToken fromString parses with; COMMAND_UNITY_ACHIEVEMENT_SUMMARY
     * puts an ArrayList of AchievementWithProgressDto here.
     */
    @Expose
    private U config;
    /**
     * Holds a ProgressDto for COMMAND_CLIENT_TRACK_ACHIEVEMENT_PROGRESS, and otherwise a
     * GenericRoundResults when parsed by fromString.
     */
    @Expose
    private T results;
    @Expose
    private String messageName;

    protected static JsonSerializer<BridgeMessage> bridgeMessageSerializer = new JsonSerializer<BridgeMessage>() {
        @Override
        public JsonElement serialize(BridgeMessage originalValue, Type typeOfSrc, JsonSerializationContext context) {
            // Writes the bare integer code, for example COMMAND_CLIENT_END_ROUND as 6.
            return new JsonPrimitive(originalValue.getValue());
        }
    };

    protected static JsonDeserializer<BridgeMessage> bridgeMessageDeserializer = new JsonDeserializer<BridgeMessage>() {
        @Override
        public BridgeMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // An unknown number such as 500 reads as COMMAND_NONE through valueOf(int); a value
            // that is not numeric makes getAsInt throw.
            return BridgeMessage.valueOf(json.getAsInt());
        }
    };

    protected static JsonSerializer<GenericRoundState> roundStateSerializer = new JsonSerializer<GenericRoundState>() {
        @Override
        public JsonElement serialize(GenericRoundState genericRoundState, Type type, JsonSerializationContext jsonSerializationContext) {
            // Only the wrapped value is written, not the GenericRoundState object around it.
            return jsonSerializationContext.serialize(genericRoundState.getValue());
        }
    };

    protected static JsonDeserializer<GenericRoundState> roundStateDeserializer = new JsonDeserializer<GenericRoundState>() {
        @Override
        public GenericRoundState deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // keep the raw JSON text of the state
            GenericRoundState gameState = new GenericRoundState();
            // toString gives compact JSON text, so an object state such as {"a":1} is stored as
            // that text, not as parsed fields.
            gameState.setValue(jsonElement.toString());
            return gameState;
        }
    };

    /**
     * The enums of Enums go out as their integer codes (getValue) and are read back with their
     * valueOf(int), as the API's JSON carries them. JsonParser's own adapters are written for the
     * newer Enums, so this Gson keeps its own.
     */
    protected static JsonSerializer<Enum<?>> codeEnumSerializer = new JsonSerializer<Enum<?>>() {
        @Override
        public JsonElement serialize(Enum<?> value, Type type, JsonSerializationContext context) {
            try {
                // getDeclaringClass resolves the enum type even for constants with their own
                // bodies, and getMethod finds getValue only if it is public; a result that is not
                // a Number throws ClassCastException, which this catch does not wrap.
                return new JsonPrimitive((Number) value.getDeclaringClass().getMethod("getValue").invoke(value));
            } catch (ReflectiveOperationException e) {
                throw new JsonParseException(e);
            }
        }
    };

    protected static JsonDeserializer<Enum<?>> codeEnumDeserializer = new JsonDeserializer<Enum<?>>() {
        @Override
        public Enum<?> deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            try {
                // Each registration names an exact enum class, so type is a Class here.
                // valueOf(int) is static, hence the null receiver, and what it returns for an
                // unmatched code depends on that enum.
                return (Enum<?>) ((Class<?>) type).getMethod("valueOf", int.class).invoke(null, json.getAsInt());
            } catch (ReflectiveOperationException e) {
                // A missing valueOf(int), or one that throws, surfaces as JsonParseException.
                throw new JsonParseException(e);
            }
        }
    };

    protected static JsonSerializer<Date> dateSerializer = new JsonSerializer<Date>() {
        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
            // Dates travel as JsonParser.dateToJSON strings and are read back with dateFromJSON,
            // so the two must stay inverse of each other.
            return new JsonPrimitive(JsonParser.dateToJSON(date));
        }
    };

    protected static JsonDeserializer<Date> dateDeserializer = new JsonDeserializer<Date>() {
        @Override
        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            return JsonParser.dateFromJSON(json.getAsString());
        }
    };

    protected static Gson serializer =
            new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .excludeFieldsWithoutExposeAnnotation()
                    .excludeFieldsWithModifiers(Modifier.STATIC)
                    .registerTypeAdapter(BridgeMessage.class, bridgeMessageSerializer)
                    .registerTypeAdapter(BridgeMessage.class, bridgeMessageDeserializer)
                    .registerTypeAdapter(GenericRoundState.class, roundStateSerializer)
                    .registerTypeAdapter(GenericRoundState.class, roundStateDeserializer)
                    .registerTypeAdapter(Enums.DeviceGameStatus.class, codeEnumSerializer)
                    .registerTypeAdapter(Enums.DeviceGameStatus.class, codeEnumDeserializer)
                    .registerTypeAdapter(Enums.TutorialType.class, codeEnumDeserializer)
                    .registerTypeAdapter(Enums.TutorialType.class, codeEnumSerializer)
                    .registerTypeAdapter(Enums.Games.class, codeEnumDeserializer)
                    .registerTypeAdapter(Enums.Games.class, codeEnumSerializer)
                    .registerTypeAdapter(Enums.AchievementScope.class, codeEnumDeserializer)
                    .registerTypeAdapter(Enums.AchievementScope.class, codeEnumSerializer)
                    .registerTypeAdapter(Enums.AchievementType.class, codeEnumDeserializer)
                    .registerTypeAdapter(Enums.AchievementType.class, codeEnumSerializer)
                    .registerTypeAdapter(Enums.AchievementTrackingMethod.class, codeEnumDeserializer)
                    .registerTypeAdapter(Enums.AchievementTrackingMethod.class, codeEnumSerializer)
                    .registerTypeAdapter(Enums.AchievementRewardType.class, codeEnumDeserializer)
                    .registerTypeAdapter(Enums.AchievementRewardType.class, codeEnumSerializer)
                    .registerTypeAdapter(Enums.AchievementStatus.class, codeEnumSerializer)
                    .registerTypeAdapter(Enums.AchievementStatus.class, codeEnumDeserializer)
                    .registerTypeAdapter(Date.class, dateSerializer)
                    .registerTypeAdapter(Date.class, dateDeserializer)
                    .registerTypeAdapter(Enums.AchievementIncrementMode.class, codeEnumDeserializer)
                    .registerTypeAdapter(Enums.AchievementIncrementMode.class, codeEnumSerializer)
                    .create();

    /**
     * Starts a message with only its code; the payload stays null and is left out of the JSON.
     */
    public BridgeData(BridgeMessage message) {
        this.message = message;
    }

    public BridgeData() { }

    /**
     * sendScriptString dispatches codes 1 to 27 to the BridgeCommandClient and only logs codes
     * from 1000 up; 0 stands for no message. A TypeToken on a code selects the payload types that
     * fromString reparses with.
     */
    public enum BridgeMessage {
        COMMAND_NONE(0),

        COMMAND_CLIENT_READY(1),
        COMMAND_CLIENT_SHOW_IAP(2),
        COMMAND_CLIENT_DISMISS_UNITY(3),
        COMMAND_CLIENT_PRELOAD_AD(4),
        /**
         * This token matches the default types fromString starts with, so the second parse changes
         * no classes but still runs.
         */
        COMMAND_CLIENT_INTERRUPT_ROUND(5, new TypeToken<BridgeData<GenericRoundResults, GenericRoundConfig>>() {
        }.getType()),
        COMMAND_CLIENT_END_ROUND(6, new TypeToken<BridgeData<GenericRoundResults, GenericRoundConfig>>() {
        }.getType()),
        COMMAND_CLIENT_ADJUST_INVENTORY(7, new TypeToken<BridgeData<GenericRoundResults, GenericRoundConfig>>() {
        }.getType()),
        COMMAND_CLIENT_PURCHASE_COMMODITY(8, new TypeToken<BridgeData<GenericRoundResults, GenericRoundConfig>>() {
        }.getType()),
        COMMAND_CLIENT_INTERRUPT_ROUND_AND_DISMISS(9, new TypeToken<BridgeData<GenericRoundResults, GenericRoundConfig>>() {
        }.getType()),
        COMMAND_CLIENT_ACHIEVEMENT_UNLOCKED(10),
        COMMAND_CLIENT_SHOW_CHAT(11),
        COMMAND_CLIENT_END_TUTORIAL(12),
        COMMAND_CLIENT_TRACK_EVENT(13, new TypeToken<BridgeData<GenericRoundResults, GenericRoundConfig>>() {
        }.getType()),
        COMMAND_CLIENT_MINIMIZE_OVERLAY(14),
        COMMAND_CLIENT_MAXIMIZE_OVERLAY(15),
        COMMAND_CLIENT_SHOW_OVERLAY(16),
        COMMAND_CLIENT_SHOW_AD(17),
        COMMAND_CLIENT_SHOW_RESIGN_DIALOG(18),
        @Deprecated COMMAND_CLIENT_LOCAL_GAME_END(19),
        COMMAND_CLIENT_TRACK_ACHIEVEMENT_PROGRESS(20, new TypeToken<BridgeData<ProgressDto, GenericRoundConfig>>() {
        }.getType()),
        COMMAND_CLIENT_REQUEST_ACHIEVEMENT_SUMMARY(21),
        COMMAND_CLIENT_PROMPT_UPGRADE(22),
        COMMAND_CLIENT_SHOW_EARN_CURRENCY_PROMPT(23),
        COMMAND_CLIENT_PROMPT_INTERNAL_ERROR(24),
        COMMAND_CLIENT_SHOW_ACHIEVEMENTS(25),
        COMMAND_CLIENT_SHOW_DEVICE_STATS(26),
        COMMAND_CLIENT_SHOW_OPPONENT_CHATS(27),

        COMMAND_UNITY_NEW_ROUND(1000),
        COMMAND_UNITY_RESTORE_ROUND(1001),
        COMMAND_UNITY_UPDATE_INVENTORY(1002),
        REQUEST_UNITY_INTERRUPT_ROUND(1003),
        COMMAND_UNITY_DID_DISMISS_IAP(1004),
        COMMAND_UNITY_CORE_READY(1005),
        COMMAND_UNITY_WILL_DISMISS_UNITY(1006),
        COMMAND_UNITY_UNPAUSE(1007),
        COMMAND_UNITY_START_TUTORIAL(1008),
        COMMAND_UNITY_BACK_BUTTON_PRESSED(1009),
        COMMAND_UNITY_PAUSE(1010),
        COMMAND_UNITY_CHAT_UPDATE(1011),
        COMMAND_UNITY_AD_WILL_SHOW(1012),
        COMMAND_UNITY_AD_WILL_DISMISS(1013),
        COMMAND_UNITY_SHOW_HARNESS(1014),
        COMMAND_UNITY_DISMISS_HARNESS(1015),
        COMMAND_UNITY_ACHIEVEMENT_COMPLETE(1016),
        COMMAND_UNITY_ACHIEVEMENT_SUMMARY(1017, new TypeToken<BridgeData<GenericRoundResults, ArrayList<AchievementWithProgressDto>>>() {
        }.getType()),
        COMMAND_UNITY_IAP_WILL_SHOW(1018),
        COMMAND_UNITY_IAP_WILL_DISMISS(1019),
        COMMAND_UNITY_CHAT_WILL_SHOW(1020),
        COMMAND_UNITY_CHAT_WILL_DISMISS(1021),
        COMMAND_UNITY_EARN_CURRENCY_PROMPT_WILL_SHOW(1022),
        COMMAND_UNITY_EARN_CURRENCY_PROMPT_WILL_DISMISS(1023),
        COMMAND_UNITY_UPDATE_SETTINGS(1024),
        COMMAND_UNITY_SHOW_IDLE_SCREEN(1025);

        private int value;
        /**
         * Null for codes built with the one-argument constructor, which tells fromString to keep
         * its first parse.
         */
        private Type type;

        BridgeMessage(int value, Type type) {
            this.value = value;
            this.type = type;
        }

        BridgeMessage(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public Type getType() {
            return type;
        }


        /**
         * Scans values() in order; an unmatched code such as 500 returns COMMAND_NONE, never null.
         * Overloads the String valueOf that every enum has.
         */
        public static BridgeMessage valueOf(int value) {
            for (BridgeMessage message : BridgeMessage.values())
                if (message.getValue() == value) return message;
            return COMMAND_NONE;
        }
    }

    public BridgeMessage getMessage() {
        return message;
    }

    public U getRoundConfig() {
        return config;
    }

    public JsonElement getRoundState() {
        return state;
    }

    public T getRoundResults() {
        return results;
    }

    public void setMessage(BridgeMessage message) {
        this.message = message;
    }

    public void setConfig(U config) {
        this.config = config;
    }

    public void setState(JsonElement state) {
        this.state = state;
    }

    public void setResults(T results) {
        this.results = results;
    }

    /**
     * Returns a raw BridgeData whose payload classes depend on the code, so callers cast. A null
     * from Gson, as for empty input, passes straight through; malformed JSON throws
     * JsonSyntaxException.
     */
    public static BridgeData fromString(String input) {
        BridgeData data = serializer.fromJson(input, new TypeToken<BridgeData<GenericRoundResults, GenericRoundConfig>>() { }.getType());
        if (data == null) {
            return null;
        }
        // parse again with the payload types of the specific message, if it has any
        BridgeMessage message = data.getMessage();
        // A missing Message key leaves message null, and the first parse is returned. Code 20 is
        // first read with results as GenericRoundResults, then the whole input is read again so
        // that results become a ProgressDto.
        if (message != null && message.getType() != null) {
            data = serializer.fromJson(input, message.getType());
        }
        return data;
    }

    @Override
    public String toString() {
        // Builds the string JavaBridge sends; new BridgeData(COMMAND_UNITY_PAUSE) gives
        // {"Message":1010}, because null payload fields are dropped.
        return serializer.toJson(this);
    }
}

/*
 * Models one path-based edit as a command name, a selector path and a list of JSON arguments, and
 * renders it as the JSON array [command, selector, args...]. calculateCommands walks operation →
 * key → value maps and chooses SET, XSET or XRPUSH from the shape of the new value and of the
 * current value in fromHash. It prefixes each key into a selector and, when perform is true,
 * applies the command to fromHash at once. For Java serialization the transient argument list
 * travels as Gson text in argumentString: writeObject fills it first, and readObject parses it
 * back and unwraps each entry.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.renvifen.jarcore.GameContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Command implements Serializable {
	/**
	 * Command names sent as the first element of toJson; the code here produces SET, XSET and
	 * XRPUSH and applies only those three.
	 */
	public static final String LPOP = "lpop";
	public static final String SET = "set";
	public static final String XSET = "xset";
	public static final String RPUSH = "rpush";
	public static final String LPUSH = "lpush";
	public static final String HSET = "hset";
	public static final String XRPUSH = "xrpush";
	public static final String REM = "rem";
	public static final String RPOP = "rpop";

	/**
	 * EXEC takes TURN_OVER or GAME_OVER as its selector, as CommandBuilder uses it.
	 */
	public static final String EXEC = "exec";
	public static final String TURN_OVER = "TurnOver";
	public static final String GAME_OVER = "GameOver";

    private static final String TAG = Command.class.getCanonicalName();
    /**
     * A fixed id keeps existing serialized streams readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 8248471155456776141L;

    private String command;
    private String selector;
    /**
     * Default serialization skips this field, and field initializers do not run on
     * deserialization, so readObject must reassign it.
     */
    private transient List<JsonElement> arguments = new ArrayList<>();
    private String argumentString;

    /**
     * The argument list stays empty, so toJson yields only [command, selector].
     */
    public Command(String command, String selector) {
        this.command = command;
        this.selector = selector;
    }

    /**
     * For commands other than SET and XSET, values must not be null, because isJsonArray is called
     * on it.
     */
    public Command(String command, String selector, JsonElement values) {
        this.command = command;
        this.selector = selector;
        // SET and XSET keep the value whole, so an array stays one argument. Other commands spread
        // an array into separate arguments: RPUSH with [1,2] gets arguments 1 and 2.
        if(command.equals(SET) || command.equals(XSET)) {
            this.arguments.add(values);
        } else if (values.isJsonArray()) {
            for(JsonElement entry : values.getAsJsonArray()) {
                this.arguments.add(entry);
            }
        } else {
            this.arguments.add(values);
        }
    }

    public String getCommand() {
        return this.command;
    }

    /**
     * For example, SET "Status" with 3 gives ["set","Status",3].
     */
    public JsonElement toJson() {
        JsonArray commandJson = new JsonArray();
        commandJson.add(new JsonPrimitive(this.command));
        commandJson.add(new JsonPrimitive(this.selector));

        if(this.arguments != null) {
            for (JsonElement arg : this.arguments) {
                try {
                    // getAsString is a probe. Primitives pass and are added as they are. Objects,
                    // and arrays that are not a single primitive, throw and are added as their
                    // JSON text: {"a":1} becomes the string "{\"a\":1}".
                    arg.getAsString();
                    commandJson.add(arg);
                } catch (ClassCastException | IllegalStateException | UnsupportedOperationException e) {
                    commandJson.add(new JsonPrimitive(arg.toString()));
                }
            }
        }

        return commandJson;
    }

    /**
     * Keys in both levels are visited in HashMap order, which is unspecified. When perform is
     * true, a later operation for the same key sees the value already written by an earlier one.
     */
    public static List<Command> calculateCommands(String pathPrefix, HashMap<String, HashMap<String, JsonElement>> commandList, HashMap<String, JsonElement> fromHash, boolean perform) {
        List<Command> commands = new ArrayList<>();
        for(String operation : commandList.keySet()) {
            HashMap<String, JsonElement> operationMap = commandList.get(operation);
            for(String key : operationMap.keySet()) {
                JsonElement fromValue = operationMap.get(key);
                String command;

                // For a "Copy" operation, only the shape of the new value counts: an object or
                // array gets XSET, anything else gets SET.
                if(operation.equals("Copy")) {
                    if(fromValue.isJsonObject() || fromValue.isJsonArray()) {
                        command = XSET;
                    } else {
                        command = SET;
                    }
                } else {
                    // In effect an array merging into an existing array gets XRPUSH, any other
                    // object or array gets XSET, and a primitive gets SET. For example, "Scores"
                    // [5] against a current [1,2] gives XRPUSH, and performing it makes the
                    // current value [1,2,5].
                    if(fromValue.isJsonArray() && fromHash.containsKey(key) && fromHash.get(key).isJsonArray()) {
                        command = XRPUSH;
                    } else if(fromValue.isJsonObject() && fromHash.containsKey(key) && fromHash.get(key).isJsonObject()) {
                        command = XSET;
                    } else if(fromValue.isJsonObject() || fromValue.isJsonArray()) {
                        command = XSET;
                    } else {
                        command = SET;
                    }
                }

                // The prefix is joined with no separator, so "Game." plus "Status" gives
                // "Game.Status"; the prefix must carry its own separator.
                commands.add(new Command(command, pathPrefix + key, operationMap.get(key)));

                if(perform) {
                    // Here the operation map is the source and fromHash is the target that gets
                    // updated.
                    perform(commands.get(commands.size() - 1), key, operationMap, fromHash);
                }
            }
        }

        return commands;
    }

    /**
     * Commands other than SET, XRPUSH and XSET leave the map unchanged.
     */
    public static void perform(Command command, String key, HashMap<String, JsonElement> from, HashMap<String, JsonElement> to) {
        if(command.getCommand().equals(SET)) {
            to.put(key, from.get(key));
        } else if(command.getCommand().equals(XRPUSH)) {
            // XRPUSH needs both values to be present arrays and appends to the target array in
            // place.
            JsonArray fromArray = from.get(key).getAsJsonArray();
            JsonArray toArray = to.get(key).getAsJsonArray();
            toArray.addAll(fromArray);
        } else if(command.getCommand().equals(XSET)) {
            JsonElement fromElement = from.get(key);
            JsonElement toElement = to.get(key);
            // Replaces the value unless both sides are objects. In that case it merges one level
            // deep, with new properties winning: {a:1,b:2} merged with {b:3,c:4} gives
            // {a:1,b:3,c:4}.
            if(fromElement.isJsonArray() || toElement == null || !toElement.isJsonObject()) {
                to.put(key, fromElement);
            } else {
                JsonObject fromObject = fromElement.getAsJsonObject();
                JsonObject toObject = to.get(key).getAsJsonObject();

                for(Map.Entry<String, JsonElement> property : fromObject.entrySet()) {
                    toObject.add(property.getKey(), property.getValue());
                }
            }
        }
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setSelector(String selector) {
        this.selector = selector;
    }

    public void setArguments(List<JsonElement> arguments) {
        this.arguments = arguments;
    }

    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
        aInputStream.defaultReadObject();
        // Each parsed entry must be a JSON object, or getAsJsonObject below throws. An entry
        // wrapped as {"members":{..}}, {"elements":[..]} or {"value":..} is replaced by the inner
        // value. Entries with none of these keys stay as parsed.
        arguments = new Gson().fromJson(argumentString, new TypeToken<ArrayList<JsonElement>>(){}.getType());
        for(int i = 0; i < arguments.size(); i++) {
            JsonObject argument = arguments.get(i).getAsJsonObject();
            if(argument.has("members")) {
                arguments.set(i, argument.getAsJsonObject("members"));
            } else if(argument.has("elements")) {
                arguments.set(i, argument.getAsJsonArray("elements"));
            } else if(argument.has("value")) {
                if(argument.get("value").isJsonObject()) {
                    // A doubly wrapped {"value":{"value":5}} is unwrapped and rebuilt as a number
                    // primitive.
                    JsonPrimitive cleanedPrimitive = getPrimitive(argument.getAsJsonObject("value").getAsJsonPrimitive("value"));
                    arguments.set(i, cleanedPrimitive);
                } else {
                    arguments.set(i, argument.getAsJsonPrimitive("value"));
                }
            }
        }
    }

    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        // argumentString must be set before defaultWriteObject, which writes that field but not
        // the transient list.
        argumentString = new Gson().toJson(arguments);
        aOutputStream.defaultWriteObject();
    }

    /**
     * Rebuilds the primitive from its numeric value. If getAsNumber throws one of the two caught
     * exceptions, the error is logged and the original primitive is returned unchanged.
     */
    private JsonPrimitive getPrimitive(JsonPrimitive primitive) {
        try {
            Number value = primitive.getAsNumber();
            primitive = new JsonPrimitive(value);
        } catch (ClassCastException e) {
            GameContext.getInstance().log().e(TAG, "Non-number primitive value", e);
        } catch (IllegalStateException e) {
            GameContext.getInstance().log().e(TAG, "Non-number primitive value", e);
        }

        return primitive;
    }
}

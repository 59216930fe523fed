package com.renvifen.core.api;

import android.graphics.Color;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Color TypeAdapter
 * <p/>
 * Allows Gson to interpret Hex Color Strings
 * Given: { "color" : "#ff0000" } with Color a as a property of class Foo
 * Gson will parse the Color Object
 * <p/>
 * If Color is malformed, android.graphics.Color.parseColor will throw IllegalArgumentException.
 * We will interpret this as a syntax error by throwing an equivalent JsonSyntaxException.
 */
public class ColorTypeAdapter extends TypeAdapter<Number> {

    @Override
    public Number read(JsonReader reader) throws IOException {
        // A JSON null maps to null instead of being parsed.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        try {
            // Returns a packed ARGB int. For example, "#ff0000" gives 0xFFFF0000.
            return Color.parseColor(reader.nextString());
        } catch (IllegalArgumentException ex) {
            throw new JsonSyntaxException(ex);
        }
    }

    @Override
    public void write(JsonWriter writer, Number color) throws IOException {
        // Writes the int as a number, not a hex string, so a round trip changes the JSON format.
        writer.value(color);
    }
}

/*
 * Holds string-keyed primitive values with a hand-written MessagePack form. writeTo picks each
 * wire type from the value's runtime class and readFrom picks the Java type from the wire type, so
 * a value can come back as a different class than was stored. The getters render any present value
 * as text.
 */
package com.cydero.analytics.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.msgpack.MessagePackable;
import org.msgpack.annotation.Message;
import org.msgpack.packer.Packer;
import org.msgpack.type.Value;
import org.msgpack.type.ValueFactory;
import org.msgpack.type.ValueType;
import org.msgpack.unpacker.Unpacker;

@Message
public class PrimitiveDictionary extends HashMap<String, Object> implements MessagePackable {
    /**
     * Keeps null values out, so containsKey stays false for a key passed with null here.
     */
    public void putIfNotNull(String key, Object maybeValue) {
        if (maybeValue != null) {
            put(key, maybeValue);
        }
    }

    @Override
    public void writeTo(Packer pk) throws IOException {
        // createMapValue takes keys and values interleaved in one array: key, value, key, value.
        List<Value> values = new ArrayList<>();
        for (Map.Entry<String, Object> stringObjectEntry : entrySet()) {
            values.add(ValueFactory.createRawValue(stringObjectEntry.getKey()));
            Object entryValue = stringObjectEntry.getValue();
            // Classes not listed are written as their toString text and read back as a String, so
            // a Short 5 returns as "5". A null goes through the no-argument createRawValue, so it
            // is written as raw rather than nil.
            values.add(entryValue instanceof String ? ValueFactory.createRawValue((String) entryValue)
                    : entryValue instanceof Integer ? ValueFactory.createIntegerValue((Integer) entryValue)
                    : entryValue instanceof Long ? ValueFactory.createIntegerValue((Long) entryValue)
                    : entryValue instanceof Double ? ValueFactory.createFloatValue((Double) entryValue)
                    : entryValue instanceof Float ? ValueFactory.createFloatValue((Float) entryValue)
                    : entryValue instanceof Boolean ? ValueFactory.createBooleanValue((Boolean) entryValue)
                    : entryValue == null ? ValueFactory.createRawValue() : ValueFactory.createRawValue(entryValue.toString()));
        }
        Value[] kvs = values.toArray(new Value[values.size()]);

        pk.write(ValueFactory.createMapValue(kvs));
    }

    @Override
    public void readFrom(Unpacker u) throws IOException {
        // Values come back only as Boolean, Double, Integer, Long (beyond an int's range), null or
        // String. A Float or Double that was written is read back through readDouble.
        int size = u.readMapBegin();
        for (int i = 0; i < size; i++) {
            String key = u.read(String.class);
            ValueType type = u.getNextType();
            if (type == ValueType.BOOLEAN) {
                put(key, u.readBoolean());
            } else if (type == ValueType.FLOAT) {
                put(key, u.readDouble());
            } else if (type == ValueType.INTEGER) {
                long value = u.readLong();
                // Integers that fit in an int come back as Integer and larger ones as Long: a
                // stored Long 7 reads back as Integer 7, while 3000000000 stays a Long.
                put(key, value == (int) value ? (Object) (int) value : value);
            } else if (type == ValueType.NIL) {
                put(key, null);
            } else if (type == ValueType.RAW) {
                put(key, u.read(String.class));
            }
        }
        u.readMapEnd();
    }

    public String getString(String key) {
        return getStringOrElse(key, "");
    }

    public String getStringOrElse(String key, String or) {
        // A missing key gives the fallback, while a key mapped to null gives the text "null" from
        // String.valueOf.
        return containsKey(key) ? String.valueOf(get(key)) : or;
    }
}

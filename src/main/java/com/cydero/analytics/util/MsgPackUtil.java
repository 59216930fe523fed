/*
 * Wraps one shared MessagePack instance for writing objects to bytes and reading them from
 * streams. The safe variants log an IOException through LogUtils and return an empty array or null
 * instead of throwing, and sizeInBytes measures an object by fully serializing it.
 */
package com.cydero.analytics.util;

import java.io.IOException;
import java.io.InputStream;

import org.msgpack.MessagePack;

public class MsgPackUtil {
    private static final MessagePack MESSAGE_PACK = new MessagePack();

    public static <T> byte[] serialize(T obj) throws IOException {
        return MESSAGE_PACK.write(obj);
    }

    public static <T> byte[] safeSerialize(T obj) {
        byte[] content = new byte[0];
        try {
            content = serialize(obj);
        } catch (IOException ex) {
            // The object's text becomes part of the format pattern, so a '%' in it makes LogUtils
            // fall back to the unformatted message.
            LogUtils.logException(ex, "Failed to serialize object " + obj + ". Returning empty byte.");
        }
        return content;
    }

    public static <T> T safeDeserialize(InputStream entityStream, Class<T> type) {
        T result = null;
        try {
            result = deserialize(entityStream, type);
        } catch (IOException ex) {
            LogUtils.logException(ex, "Failed to deserialize object of type " + type + ". Returning null.");
        }
        return result;
    }

    public static <T> T deserialize(InputStream entityStream, Class<T> type) throws IOException {
        return MESSAGE_PACK.read(entityStream, type);
    }

    public static long sizeInBytes(Object object) {
        byte[] bytes = safeSerialize(object);
        return bytes.length;
    }
}

/*
 * Lets Retrofit send request bodies and read replies as MessagePack. toBody serializes an object
 * into a byte body labeled with the MessagePack MIME type, and fromBody deserializes a reply
 * stream into the requested class through MsgPackUtil.
 */
package com.cydero.analytics.api;

import com.cydero.analytics.util.MsgPackUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Retrofit converter writing request bodies and reading replies as MessagePack.
 */
class MsgPackConverter implements Converter {
    private static final String MIME_TYPE = "application/x-msgpack";

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // Only plain classes can be read. A parameterized type is rejected before the body stream
        // is opened.
        if (!(type instanceof Class)) {
            throw new ConversionException("Cannot read MessagePack into " + type);
        }
        InputStream in = null;
        try {
            in = body.in();
            return MsgPackUtil.deserialize(in, (Class<?>) type);
        } catch (IOException e) {
            // fromBody may throw only ConversionException, so read errors are wrapped in it.
            throw new ConversionException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        return new TypedByteArray(MIME_TYPE, MsgPackUtil.safeSerialize(object));
    }
}

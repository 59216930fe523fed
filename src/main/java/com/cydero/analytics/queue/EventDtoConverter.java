/*
 * Converts EventDto to and from MessagePack for the queue: toStream writes the serialized bytes,
 * or nothing if serialization fails, and from returns null when reading fails.
 */
package com.cydero.analytics.queue;

import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.util.MsgPackUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EventDtoConverter implements Converter<EventDto> {
    @Override
    public void toStream(EventDto o, OutputStream bytes) throws IOException {
        bytes.write(MsgPackUtil.safeSerialize(o));
    }

    @Override
    public EventDto from(InputStream inputStream) {
        return MsgPackUtil.safeDeserialize(inputStream, EventDto.class);
    }
}

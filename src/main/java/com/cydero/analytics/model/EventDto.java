/*
 * MessagePack record of one analytics event, with the serialized field order fixed by the @Index
 * numbers. Priority and event type are stored as int codes: setters take the enum and store
 * getValue(), and getters convert back with fromValue(). Equality and hashing cover all six
 * fields.
 */
package com.cydero.analytics.model;

import com.cydero.analytics.EventType;
import com.cydero.analytics.util.PrimitiveDictionary;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

@Message
public class EventDto  {

    @Index(0)
    private long time;

    /**
     * Defaults to MEDIUM's code when setPriority is never called.
     */
    @Index(1)
    private int priority = EventPriority.MEDIUM.getValue();

    @Index(2)
    private int eventType;

    @Index(3)
    private String name;

    @Index(4)
    private int duplicateIndex;

    /**
     * Never replaced after construction, as there is no setter; callers add entries through
     * getProperties, which returns this same dictionary.
     */
    @Index(5)
    private PrimitiveDictionary properties = new PrimitiveDictionary();

    public EventDto() {
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public EventPriority getPriority() {
        return EventPriority.fromValue(priority);
    }

    /**
     * A null priority throws here, because getValue() is called on it.
     */
    public void setPriority(EventPriority eventPriority) {
        this.priority = eventPriority.getValue();
    }

    public EventType getEventType() {
        return EventType.fromValue(eventType);
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType.getValue();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDuplicateIndex() {
        return duplicateIndex;
    }

    public void setDuplicateIndex(int duplicateIndex) {
        this.duplicateIndex = duplicateIndex;
    }

    public PrimitiveDictionary getProperties() {
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventDto eventDto = (EventDto) o;

        if (duplicateIndex != eventDto.duplicateIndex) return false;
        if (eventType != eventDto.eventType) return false;
        if (priority != eventDto.priority) return false;
        if (time != eventDto.time) return false;
        if (name != null ? !name.equals(eventDto.name) : eventDto.name != null) return false;
        if (!properties.equals(eventDto.properties)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into 32 bits by XORing its high and low halves; for example, time
        // 4294967301 (2^32 + 5) gives 1 XOR 5 = 4.
        int result = (int) (time ^ (time >>> 32));
        result = 31 * result + priority;
        result = 31 * result + eventType;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + duplicateIndex;
        result = 31 * result + properties.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "EventDto{" +
                "time=" + time +
                ", priority=" + priority +
                ", eventType=" + eventType +
                ", name='" + name + '\'' +
                ", duplicateIndex=" + duplicateIndex +
                ", properties=" + properties +
                '}';
    }

}

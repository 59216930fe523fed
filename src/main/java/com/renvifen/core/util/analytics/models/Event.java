package com.renvifen.core.util.analytics.models;

import com.renvifen.core.util.analytics.utils.NameUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every analytics event. An event is its type plus its public instance fields: toMap
 * reports each of them under its name in lower_case_with_underscores ("amountUs" as "amount_us").
 */
public abstract class Event {

    private final EventType eventType;

    protected Event(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }

    /**
     * The public instance fields of the event's class and its superclasses, values as they are
     * (null included).
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        for (Class<?> type = getClass(); type != null && type != Event.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers) || field.isSynthetic()) {
                    continue;
                }
                String key = NameUtils.toLowerCaseWithUnderscores(field.getName());
                if (map.containsKey(key)) {
                    continue;
                }
                try {
                    map.put(key, field.get(this));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    /**
     * toMap with each value as its String.valueOf; null values are left out.
     */
    public Map<String, String> toStringMap() {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : toMap().entrySet()) {
            if (entry.getValue() != null) {
                map.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return map;
    }
}

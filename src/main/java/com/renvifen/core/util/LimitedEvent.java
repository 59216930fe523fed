/*
 * Counts occurrences of named events and stores each one as a "first:last:count" string in app
 * storage. The storage key is the store name joined to the event key, and the default store is
 * "wb_limited_events". Every call parses the stored string into a State; occur and reset write it
 * back, so counts survive restarts. isFirst records an occurrence as a side effect. Timestamps are
 * epoch milliseconds taken from the clock, or from debugNow when that is set.
 */
package com.renvifen.core.util;

import com.renvifen.core.Application;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Utility class for maintaining the state of limited events
 */
public class LimitedEvent {

    /**
     * When non-null, replaces the current time in sinceInterval and in State.occur.
     */
    private static Date debugNow = null;

    public static boolean isFirst(String key) {
        return isFirst("wb_limited_events", key);
    }

    public static boolean isFirst(String store, String key) {
        State state = occur(store, key);
        // True only on the call that brings count to 1. A second call sees 2 and returns false.
        return (state.count == 1);
    }

    public static int getCount(String store, String key) {
        // Store and key are joined with no separator, so store "ab" with key "c" and store "a"
        // with key "bc" share one entry.
        String value = Application.getStorage().get(store+key, String.class);
        State state = new State(value);
        return state.getCount();
    }

    public static boolean hasOccurred(String key) {
        return hasOccurred("wb_limited_events", key);
    }

    private static boolean hasOccurred(String store, String key) {
        return getCount(store, key) > 0;
    }

    public static int getCount(String key) {
        return getCount("wb_limited_events", key);
    }

    /**
     * Always reads the default store.
     */
    private static boolean sinceInterval (String key, long ms) {
        String value = Application.getStorage().get("wb_limited_events"+key, String.class);
        State state = new State(value);

        Date now = debugNow == null ? new Date() : debugNow;
        long nowLong = now.getTime();

        // The comparison is strict: with last 1,000, now 61,000 and ms 60,000 it gives false. An
        // event that never occurred has last 0, so it is true for any realistic interval.
        return (nowLong - state.getLast() > ms);
    }

    public static boolean sinceInterval (String key, int interval, TimeUnit unit) {
        return sinceInterval(key, unit.toMillis(interval));
    }

    public static State occur(String store, String key) {
        String value = Application.getStorage().get(store+key, String.class);
        State state = new State(value);
        state.occur();
        // For example, "1000:5000:2" occurring at 9000 is written back as "1000:9000:3".
        Application.getStorage().put(store+key, state.toString());
        return state;
    }

    public static State occur(String key) {
        return occur("wb_limited_events", key);
    }

    public static void reset(String store, String key) {
        String value = Application.getStorage().get(store+key, String.class);
        State state = new State(value);
        // Only the count is zeroed. first and last stay, so hasOccurred turns false while
        // sinceInterval still measures from the old last.
        state.setCount(0);
        Application.getStorage().put(store+key, state.toString());
    }

    public static void reset(String key) {
        reset("wb_limited_events", key);
    }

    public static void resetStore(String store) {
        Application.getStorage().clearData(String.class);
    }

    public static void resetAll(boolean keepNUFEvents) {
        resetStore("wb_limited_events");
        if (!keepNUFEvents) {
            resetStore("wb_nuf_limited_events");
        }
    }

    public static State getState(String key) {
        return getState("wb_limited_events", key);
    }

    public static State getState(String store, String key) {
        String value = Application.getStorage().get(store+key, String.class);
        return new State(value);
    }

    public static class State {
        long first;
        long last;
        int count;

        public State(String serialized) {
            if (serialized != null) {
                String[] parts = serialized.split(":");
                try {
                    // Parsing stops at the first bad part: "100:x:3" gives first 100, last 0,
                    // count 0. A null string gives all zeros.
                    if (parts.length >= 1) first = Long.parseLong(parts[0], 10);
                    if (parts.length >= 2) last = Long.parseLong(parts[1], 10);
                    if (parts.length >= 3) count = Integer.parseInt(parts[2], 10);
                } catch (NumberFormatException e) {
                    ;
                }
            }
        }

        public void occur() {
            Date now = debugNow == null ? new Date() : debugNow;
            // first is set only while it is still 0, so it keeps the earliest time.
            if (first == 0) first = now.getTime();
            last = now.getTime();
            count++;
        }

        public String toString() {
            return first+":"+last+":"+count;
        }

        public long getLast() {
            return last;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int c) {
            this.count = c;
        }
    }
}

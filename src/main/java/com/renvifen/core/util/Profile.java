/*
 * Collects named wall-clock timings in a static map and logs them in seconds, doing nothing unless
 * enabled is true. s records a start time under a name, e records the end time for that name, and
 * report prints one or all entries; e and report log an error for unknown names.
 */
package com.renvifen.core.util;

import android.util.Log;

import com.renvifen.jarcore.GameContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Profile {
    private static final String TAG = "Profile";
    /**
     * Every method checks this flag, so toggling it mid-run can leave entries with only a start or
     * only an end time.
     */
    public static boolean enabled = false;

    private static class Entry implements Comparable<Entry> {
        String name;
        long startTime;
        long endTime;

        @Override
        public int compareTo(Entry another) {
            // Subtracts in reverse order, so sorting places the most recently started entry first.
            return (int)(another.startTime - startTime);
        }
    }
    /**
     * Keyed by name; starting a name again reuses its Entry and overwrites the earlier start time.
     */
    private static Map<String, Entry> entries = new HashMap<String, Profile.Entry>();

    // Starts timing the named entry
    public static void s(String name) {
        if (enabled) {
            Entry entry = entries.get(name);
            if (entry == null) {
                entry = new Entry();
                entry.name = name;
                entries.put(name, entry);
            }
            entry.startTime = System.currentTimeMillis();

        }
    }

    // Ends timing the named entry
    public static void e(String name) {
        if (enabled) {
            Long now = System.currentTimeMillis();
            Entry entry = entries.get(name);
            if (entry == null)
                Log.e(TAG, String.format("end with no start for %s", name));
            else
                entry.endTime = now;
        }
    }

    public static void report(String name) {
        if (enabled) {
            Entry entry = entries.get(name);
            if (entry == null)
                Log.e(TAG, String.format("report for non-existant entry %s", name));
            else {
                double start = entry.startTime;
                double end = entry.endTime;
                // Start 1000 ms and end 2500 ms give 1.5 s; an entry never ended keeps endTime 0
                // and reports a negative value.
                double sec = (end / 1000.0) - (start / 1000.0);
                GameContext.getInstance().log().d(TAG, String.format("%-50s: %3.3f", name, sec));
            }
        }
    }

    public static void report() {
        if (enabled) {
            List<Entry> reportEntries = new ArrayList<Entry>(entries.values());
            // Sorted by Entry.compareTo, latest start first.
            Collections.sort(reportEntries);
            for (Entry entry : reportEntries)
                report(entry.name);
        }
    }

    /**
     * The map is replaced only while profiling is enabled.
     */
    public static void reset() {
        if (enabled)
            entries = new HashMap<String, Entry>();
    }
}

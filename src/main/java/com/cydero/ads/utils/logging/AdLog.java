/*
 * Static log. log() builds a timestamped LogEntry, appends it to an in-memory list and passes it
 * to every registered AdLogger, unless logging is turned off.
 */
package com.cydero.ads.utils.logging;

import android.util.Pair;

import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ads system's log. While enabled, each entry is kept in memory (LogActivity lists them) and
 * handed to every registered AdLogger.
 */
public class AdLog {

    /**
     * Appends are synchronized on the list itself, and getLog returns this same list object.
     */
    private static final List<LogEntry> log = new ArrayList<LogEntry>();
    private static final List<AdLogger> loggers = new CopyOnWriteArrayList<AdLogger>();
    /**
     * Starts enabled. When false, log() drops entries before they are recorded or passed to
     * loggers.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        AdLog.enabled = enabled;
    }

    public static void registerAdLogger(AdLogger logger) {
        // A logger that is already registered is not added again, so it sees each entry once.
        if (!loggers.contains(logger)) {
            loggers.add(logger);
        }
    }

    @SafeVarargs
    public static void log(SystemLayer layer, AdNetwork network, AdType adType, EventType eventType, Pair<String, Object>... extras) {
        if (!enabled) {
            return;
        }
        LogEntry entry = new LogEntry(new Date(), layer, network, adType, eventType, extras);
        synchronized (log) {
            log.add(entry);
        }
        // Loggers are called after the entry is stored, outside the lock, on the caller's thread.
        for (AdLogger logger : loggers) {
            logger.log(entry);
        }
    }

    /**
     * Builds the ("Reason", reason) pair that failure entries pass to log() as an extra.
     */
    public static Pair<String, Object> reasonExtra(AdFailureReason reason) {
        return new Pair<String, Object>("Reason", reason);
    }

    /**
     * The live list, oldest entry first.
     */
    public static List<LogEntry> getLog() {
        return log;
    }
}

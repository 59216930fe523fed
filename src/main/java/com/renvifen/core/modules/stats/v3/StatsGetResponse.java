/*
 * Wraps the v3 stats payload as Stats values keyed by Long, read through getStats.
 */
package com.renvifen.core.modules.stats.v3;

import com.google.gson.annotations.Expose;

import java.util.HashMap;

public class StatsGetResponse {
    @Expose private java.util.HashMap<Long, Stats> stats;

    public HashMap<Long, Stats> getStats() {
        return stats;
    }
}

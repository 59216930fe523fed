/*
 * Holds two integers that Gson reads from the JSON fields performance_test_wasted_bytes and
 * performance_test_launch_delay; a field absent from the JSON leaves its value at 0.
 */
package com.renvifen.core.util.analytics.models;

import com.google.gson.annotations.SerializedName;

public class PerformanceTest {
    @SerializedName("performance_test_wasted_bytes")
    private int performanceTestWastedBytes;

    @SerializedName("performance_test_launch_delay")
    private int performanceTestLaunchDelay;

    public int getWastedBytes() {
        return performanceTestWastedBytes;
    }

    public int getMillisDelay() {
        return performanceTestLaunchDelay;
    }
}

/*
 * Fixed set of shared property keys that Analytics sets on every receiver. Each one is built with
 * only a default name and no recipient-specific overrides, so every receiver gets exactly the
 * string shown here. Some names carry a "sys." prefix and others do not. Because they are static
 * final instances, all callers share the same objects.
 */
package com.renvifen.core.util.analytics;

public class SuperProperties {
    public static final SuperProperty store = new SuperProperty("sys.store");
    public static final SuperProperty networkState = new SuperProperty("sys.network_state");
    public static final SuperProperty email = new SuperProperty("sys.email");
    public static final SuperProperty userId = new SuperProperty("sys.user_id");
    public static final SuperProperty utcOffset = new SuperProperty("sys.utc_offset");
    public static final SuperProperty tutorialShownKind = new SuperProperty("tutorial_shown_kind");
    public static final SuperProperty xp = new SuperProperty("xp");
    public static final SuperProperty userName = new SuperProperty("username");
    public static final SuperProperty isGuest = new SuperProperty("is_guest");
    public static final SuperProperty bonusRollBalance = new SuperProperty("bonus_roll_balance");
    public static final SuperProperty diamondBalance = new SuperProperty("diamond_balance");
    public static final SuperProperty adsEnabled = new SuperProperty("ads_enabled");
    public static final SuperProperty performanceTestWastedBytes = new SuperProperty("performance_test_wasted_bytes");
    public static final SuperProperty performanceTestLaunchDelay = new SuperProperty("performance_test_launch_delay");
    public static final SuperProperty fbConnected = new SuperProperty("fb_connected");
}

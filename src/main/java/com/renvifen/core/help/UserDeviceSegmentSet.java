/*
 * One element of the segments response: a device token paired with its segment sets.
 */
package com.renvifen.core.help;

public class UserDeviceSegmentSet {
    private String deviceToken;
    private SegmentSet segments;
    public String getDeviceToken() {
        return deviceToken;
    }
    public SegmentSet getSegments() {
        return segments;
    }
}

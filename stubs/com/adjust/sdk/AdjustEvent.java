// Stand-in for the Adjust SDK's AdjustEvent (the Adjust service can't be reached here).
package com.adjust.sdk;

public class AdjustEvent {
    public AdjustEvent(String eventToken) {
    }

    public void addCallbackParameter(String key, String value) {
    }
}

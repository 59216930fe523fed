package com.renvifen.core.util.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * AnalyticsEvent is the model behind all of our events. It collects the
 * recipients of an event along with its name. Please aim to be consistent in
 * naming your events and have them conform to the structure of
 * Category_Action_Identifier_etc.
 */
public class AnalyticsEvent {

    private static final String TAG = AnalyticsEvent.class.getCanonicalName();
    private String defaultName;
    private Map<AnalyticsRecipient, String> recipients = new HashMap<AnalyticsRecipient, String>();

    /**
     * Construct an AnalyticsEvent
     *
     * @param defaultName A name for the event to be used when recording to
     * all backends
     */
    public AnalyticsEvent(String defaultName) {
        // Every event built this way goes to FLURRY under its default name.
        this.defaultName = defaultName;
        addRecipient(AnalyticsRecipient.FLURRY);
    }

    public AnalyticsEvent(String defaultName, boolean ignoreDefaultRecipient) {
        this.defaultName = defaultName;
        // Passing true leaves the recipient map empty until addRecipient is called.
        if (!ignoreDefaultRecipient)
            addRecipient(AnalyticsRecipient.FLURRY);
    }

    /**
     * Add a recipient for this event with a custom event name
     * @param recipient The backend that should be the recipient of this event
     * @param name The name of the event that the backend should use
     */
    public AnalyticsEvent addRecipient(AnalyticsRecipient recipient, String name) {
        // Adding the same recipient again replaces its earlier event name.
        recipients.put(recipient, name);
        return this;
    }

    /**
     * Add a recipient for this event using the default name
     * @param recipient The backend that should be the recipient of this event
     */
    public AnalyticsEvent addRecipient(AnalyticsRecipient recipient) {
        return addRecipient(recipient, defaultName);
    }

    public Map<AnalyticsRecipient, String> getRecipients() {
        // Returns the live map, so changes made by callers affect this event.
        return recipients;
    }

    public String getDefaultName() {
        return defaultName;
    }

    /**
     * Get an implicit category for use with backends that require the concept
     * of a category (i.e. GA). This is implied to be the first section of
     * the event name.
     */
    public String getImplicitCategory() {
        // "Menu_Twitter_Send" gives "Menu". A name with no underscore is returned whole as the
        // category.
        String[] splitName = defaultName.split("_");
        return splitName[0];
    }

    /**
     * Only defaultName is compared; recipients and their custom names are ignored.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (o == this) {
            result = true;
        }
        else if (o == null) {
            result = false;
        }
        else if (!(o instanceof AnalyticsEvent)) {
            result = false;
        }
        else {
            AnalyticsEvent oEvent = (AnalyticsEvent) o;
            // An event whose name is null never equals another event, even one whose name is also
            // null.
            if (oEvent.defaultName == null) {
                result = false;
            }
            else if (oEvent.defaultName.equals(defaultName) == false) {
                result = false;
            }
        }
        return result;
    }
}

package com.cydero.analytics.model;

import java.util.Locale;

public enum AdEvent {
    NONE,               // used as a default for no event
    REQUEST,            // ad requested
    LOADED,             // successfully loaded
    SHOW,               // displayed successfully
    CLICK,              // user clicked ad and was taken out of app
    IMPRESSION,         // user viewed the ad long enough to mark as impression (ad domain)
    FAILURE,            // unable to complete action
    LEAVE_APP,          // user is leaving the application due to an ad
    MEDIATOR_BACKUP_DISABLED,    // mediator backup was disabled
    MEDIATOR_BACKUP_ENABLED,     // mediator backup was enabled
    ;

    /**
     * Gives the name in lowercase, e.g. LEAVE_APP becomes leave_app. Locale.US keeps this the same
     * whatever the device language.
     */
    @Override
    public String toString() {
        return super.toString().toLowerCase(Locale.US);
    }
}

package com.cydero.ads.utils.logging.enums;

/**
 * What happened to an ad, as logged by AdLog and posted by AdEventManager.
 */
public enum EventType {
    NONE,
    AD_NETWORK_CONFIGURED,
    AD_NETWORK_CONFIGURE_FAILED,
    AD_LOAD_REQUESTED,
    AD_LOAD_SUCCEEDED,
    AD_LOAD_FAILED,
    AD_DISPLAY_REQUESTED,
    AD_DISPLAYED,
    AD_DISPLAY_FAILED,
    AD_IMPRESSION,
    AD_CLICKED,
    AD_DISMISSED,
    AD_MEDIATOR_BACKUP_ENABLED,
    AD_MEDIATOR_BACKUP_DISABLED,
}

package com.cydero.ads.utils.logging.enums;

/**
 * The part of the ads system that wrote a log entry.
 */
public enum SystemLayer {
    SYSTEM,
    MEDIATOR,
    PROVIDER,
}
